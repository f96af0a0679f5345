package com.bravadex.android.ui.emoji;

public final class R {

    public static final class attr {
        public static final int pll_gravity_bottom = 2130968967;
        public static final int pll_gravity_top = 2130968968;
        public static final int pll_layout_order = 2130968969;
        public static final int pll_measure_priority = 2130968970;
        public static final int shadow_left = 2130969022;
        public static final int shadow_right = 2130969023;
        public static final int vpiDrawablePageIndicatorStyle = 2130969150;
        public static final int vpi_height = 2130969151;

        private attr() {
        }
    }

    public static final class color {
        public static final int common_ui_cl_tab_item_color = 2131099837;
        public static final int common_white = 2131099838;

        private color() {
        }
    }

    public static final class dimen {
        public static final int common_ui_action_bar_img_margin = 2131165324;
        public static final int common_ui_pager_tab_height = 2131165325;
        public static final int common_ui_pager_tab_item_indicator_padding = 2131165326;
        public static final int common_ui_pager_tab_item_margin = 2131165327;
        public static final int common_ui_pager_tab_item_textsize = 2131165328;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int common_ui_icon_indicator_normal_shape = 2131230949;
        public static final int common_ui_icon_indicator_select_shape = 2131230950;
        public static final int common_ui_img_emoji_delete_org = 2131230951;
        public static final int common_ui_img_red_point = 2131230956;
        public static final int common_ui_img_tab_default_bar_bg = 2131230957;
        public static final int common_ui_img_tab_default_indicator = 2131230958;

        private drawable() {
        }
    }

    public static final class id {
        public static final int common_ui_pager_tabbar_reddot = 2131296519;
        public static final int pager_tab_bar = 2131296889;
        public static final int pager_tab_bar_container = 2131296890;
        public static final int pager_tab_bar_indicator = 2131296891;
        public static final int slide_page_indicator = 2131297098;
        public static final int slide_view_pager = 2131297099;
        public static final int tag_single_click = 2131297156;
        public static final int viewpager = 2131297284;

        private id() {
        }
    }

    public static final class layout {
        public static final int common_ui_slide_pager_layout = 2131427416;
        public static final int common_ui_viewpager_tab_layout = 2131427418;

        private layout() {
        }
    }

    public static final class string {
        public static final int date_format_before_yesterday = 2131558703;
        public static final int date_format_just_now = 2131558704;
        public static final int date_format_x_day_ago = 2131558705;
        public static final int date_format_x_hour_ago = 2131558706;
        public static final int date_format_x_minute_ago = 2131558707;
        public static final int date_format_x_month_ago = 2131558708;
        public static final int date_format_x_year_ago = 2131558709;
        public static final int date_format_yesterday = 2131558710;

        private string() {
        }
    }

    public static final class styleable {
        public static final int[] DrawablePageIndicator = {16842964, 16843033, 2130969022, 2130969023, 2130969151};
        public static final int DrawablePageIndicator_android_background = 0;
        public static final int DrawablePageIndicator_android_src = 1;
        public static final int DrawablePageIndicator_shadow_left = 2;
        public static final int DrawablePageIndicator_shadow_right = 3;
        public static final int DrawablePageIndicator_vpi_height = 4;
        public static final int[] PriorityLinearLayout = {2130968967, 2130968968, 2130968969, 2130968970};
        public static final int PriorityLinearLayout_pll_gravity_bottom = 0;
        public static final int PriorityLinearLayout_pll_gravity_top = 1;
        public static final int PriorityLinearLayout_pll_layout_order = 2;
        public static final int PriorityLinearLayout_pll_measure_priority = 3;
        public static final int[] ViewPagerIndicator = {2130969150};
        public static final int ViewPagerIndicator_vpiDrawablePageIndicatorStyle = 0;

        private styleable() {
        }
    }
}
