package com.cydario.rfview;

public final class R {

    public static final class attr {
        public static final int layoutManager = 2130772322;
        public static final int reverseLayout = 2130772324;
        public static final int spanCount = 2130772323;
        public static final int stackFromEnd = 2130772325;
    }

    public static final class dimen {
        public static final int item_touch_helper_max_drag_scroll_per_frame = 2131361974;
    }

    public static final class id {
        public static final int item_touch_helper_previous_elevation = 2131689477;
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
