package me.yokeyword.indexablelistview;

public final class R {

    public static final class attr {
        public static final int indexBar_selected_textColor = 2130772236;
        public static final int indexBar_textColor = 2130772237;
        public static final int indexBar_textSize = 2130772238;
        public static final int indexListView_rightOverlayColor = 2130772240;
        public static final int indexListView_type_overlay = 2130772239;
    }

    public static final class color {
        public static final int dafault_indexBar_selected_textColor = 2131623982;
        public static final int default_indexBar_textcolor = 2131623984;
        public static final int default_indexListView_rightOverlayColor = 2131623985;
    }

    public static final class dimen {
        public static final int default_indexBar_textSize = 2131361928;
    }

    public static final class drawable {
        public static final int bg_right_overlay = 2130837592;
        public static final int bg_translucent_4dp = 2130837594;
    }

    public static final class id {
        public static final int center = 2131689514;
        public static final int right = 2131689520;
    }

    public static final class string {
        public static final int app_name = 2131296297;
        public static final int no_results = 2131296315;
    }

    public static final class styleable {
        public static final int IndexableStickyListView_indexBar_selected_textColor = 0;
        public static final int IndexableStickyListView_indexBar_textColor = 1;
        public static final int IndexableStickyListView_indexBar_textSize = 2;
        public static final int IndexableStickyListView_indexListView_rightOverlayColor = 4;
        public static final int IndexableStickyListView_indexListView_type_overlay = 3;
        public static final int[] IndexableStickyListView = {2130772236, 2130772237, 2130772238, 2130772239, 2130772240};
    }
}
