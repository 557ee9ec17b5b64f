package com.drabeto.recycler_plugin;

public final class R {

    public static final class attr {
        public static final int layoutManager = 2130772322;
        public static final int reverseLayout = 2130772324;
        public static final int spanCount = 2130772323;
        public static final int stackFromEnd = 2130772325;
    }

    public static final class dimen {
        public static final int item_touch_helper_max_drag_scroll_per_frame = 2131361974;
        public static final int item_touch_helper_swipe_escape_max_velocity = 2131361975;
        public static final int item_touch_helper_swipe_escape_velocity = 2131361976;
    }

    public static final class drawable {
        public static final int ic_page_indicator = 2130837620;
        public static final int ic_page_indicator_focused = 2130837621;
    }

    public static final class id {
        public static final int footer_divider = 2131690146;
        public static final int item_touch_helper_previous_elevation = 2131689477;
        public static final int loading_text = 2131690145;
        public static final int vp = 2131690374;
    }

    public static final class layout {
        public static final int default_loading = 2130968724;
        public static final int fragment_header = 2130968759;
        public static final int header_viewpager = 2130968779;
    }

    public static final class string {
        public static final int app_name = 2131296297;
    }

    public static final class styleable {
        public static final int[] RecyclerView = {16842948, 16842993, 2130772322, 2130772323, 2130772324, 2130772325};
        public static final int RecyclerView_android_orientation = 0;
        public static final int RecyclerView_layoutManager = 2;
        public static final int RecyclerView_reverseLayout = 4;
        public static final int RecyclerView_spanCount = 3;
        public static final int RecyclerView_stackFromEnd = 5;
    }
}
