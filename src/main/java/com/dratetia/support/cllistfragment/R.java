package com.dratetia.support.cllistfragment;

public final class R {

    public static final class layout {
        public static final int cllistfragment_fragment_list = 2131427384;
        public static final int cllistfragment_widget_list_pull_refresh_headview = 2131427385;

        private layout() {
        }
    }

    public static final class id {
        public static final int alertview = 2131230751;
        public static final int xlistview_header_arrow = 2131231243;
        public static final int clMulti_main_ptr_frame = 2131230783;
        public static final int rlTop = 2131231081;
        public static final int mutiRecyclerView = 2131231033;

        private id() {
        }
    }

    public static final class drawable {
        public static final int cllistfragment_selector_list_item_white_gray = 2131165311;
        public static final int cllistfragment_ic_no_data = 2131165310;
        public static final int cllistfragment_chelunbar_pulllistview_loading = 2131165309;

        private drawable() {
        }
    }

    public static final class color {
        public static final int cllistfragment_focused_bg = 2131034215;

        private color() {
        }
    }

}
