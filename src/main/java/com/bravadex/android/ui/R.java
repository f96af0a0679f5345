package com.bravadex.android.ui;

public final class R {

    public static final class anim {
        public static final int common_ui_anim_loading_progressbar = 2130771999;
        public static final int common_ui_anim_loading_progressbar2 = 2130772000;
        private anim() {}

    }

    public static final class attr {
        public static final int layoutManager = 2130968853;
        public static final int pll_gravity_bottom = 2130968967;
        public static final int pll_gravity_top = 2130968968;
        public static final int pll_layout_order = 2130968969;
        public static final int pll_measure_priority = 2130968970;
        public static final int reverseLayout = 2130968988;
        public static final int shadow_left = 2130969022;
        public static final int shadow_right = 2130969023;
        public static final int spanCount = 2130969041;
        public static final int stackFromEnd = 2130969048;
        public static final int vpiDrawablePageIndicatorStyle = 2130969150;
        public static final int vpi_height = 2130969151;
        private attr() {}

    }

    public static final class color {
        public static final int common_ui_cl_tab_item_color = 2131099837;
        public static final int common_white = 2131099838;
        private color() {}

    }

    public static final class dimen {
        //UI相关
        public static final int common_ui_action_bar_img_margin = 2131165324;
        public static final int common_ui_pager_tab_height = 2131165325;
        public static final int common_ui_pager_tab_item_indicator_padding = 2131165326;
        public static final int common_ui_pager_tab_item_margin = 2131165327;
        public static final int common_ui_pager_tab_item_textsize = 2131165328;
        public static final int common_ui_pull_to_refresh_last_update_time_text_size = 2131165329;
        public static final int common_ui_pull_to_refresh_last_update_time_top_margin = 2131165330;
        public static final int item_touch_helper_max_drag_scroll_per_frame = 2131165418;
        public static final int item_touch_helper_swipe_escape_max_velocity = 2131165419;
        public static final int item_touch_helper_swipe_escape_velocity = 2131165420;
        private dimen() {}

    }

    public static final class drawable {
        public static final int common_ui_icon_indicator_normal_shape = 2131230949;
        public static final int common_ui_icon_indicator_select_shape = 2131230950;
        public static final int common_ui_img_emoji_delete_org = 2131230951;
        public static final int common_ui_img_pull_refresh_arrow_down = 2131230952;
        public static final int common_ui_img_pull_refresh_loading = 2131230953;
        public static final int common_ui_img_pull_refresh_loading2 = 2131230954;
        public static final int common_ui_img_pull_refresh_rotate = 2131230955;
        public static final int common_ui_img_red_point = 2131230956;
        public static final int common_ui_img_tab_default_bar_bg = 2131230957;
        public static final int common_ui_img_tab_default_indicator = 2131230958;
        private drawable() {}

    }

    public static final class id {
        public static final int common_ui_pager_tabbar_reddot = 2131296519;
        public static final int item_touch_helper_previous_elevation = 2131296732;
        public static final int pager_tab_bar = 2131296889;
        public static final int pager_tab_bar_container = 2131296890;
        public static final int pager_tab_bar_indicator = 2131296891;
        public static final int pull_to_load_footer_content = 2131296972;
        public static final int pull_to_load_footer_hint_textview = 2131296973;
        public static final int pull_to_load_footer_progressbar = 2131296974;
        public static final int pull_to_refresh_header_arrow = 2131296975;
        public static final int pull_to_refresh_header_content = 2131296976;
        public static final int pull_to_refresh_header_hint_textview = 2131296977;
        public static final int pull_to_refresh_header_magical_view = 2131296978;
        public static final int pull_to_refresh_header_progressbar = 2131296979;
        public static final int pull_to_refresh_header_text = 2131296980;
        public static final int pull_to_refresh_header_time = 2131296981;
        public static final int pull_to_refresh_last_update_time_text = 2131296982;
        public static final int slide_page_indicator = 2131297098;
        public static final int slide_view_pager = 2131297099;
        public static final int tag_single_click = 2131297156;
        public static final int viewpager = 2131297284;
        private id() {}

    }

    public static final class layout {
        public static final int common_ui_pull_to_load_footer = 2131427411;
        public static final int common_ui_pull_to_load_footer_progress = 2131427412;
        public static final int common_ui_pull_to_refresh_header = 2131427413;
        public static final int common_ui_pull_to_refresh_magical_header = 2131427414;
        public static final int common_ui_pull_to_refresh_rotate_header = 2131427415;
        public static final int common_ui_slide_pager_layout = 2131427416;
        public static final int common_ui_stub_recycler_view_vertical_scrollbar = 2131427417;
        public static final int common_ui_viewpager_tab_layout = 2131427418;
        private layout() {}

    }

    public static final class string {
        public static final int common_ui_pull_to_refresh_click_retry = 2131558671;
        public static final int common_ui_pull_to_refresh_footer_hint_loading = 2131558672;
        public static final int common_ui_pull_to_refresh_footer_hint_normal = 2131558673;
        public static final int common_ui_pull_to_refresh_footer_hint_ready = 2131558674;
        public static final int common_ui_pull_to_refresh_header_hint_loading = 2131558675;
        public static final int common_ui_pull_to_refresh_header_hint_normal = 2131558676;
        public static final int common_ui_pull_to_refresh_header_hint_normal2 = 2131558677;
        public static final int common_ui_pull_to_refresh_header_hint_ready = 2131558678;
        public static final int common_ui_pull_to_refresh_header_last_time = 2131558679;
        public static final int common_ui_pull_to_refresh_magical_header_hint_loading = 2131558680;
        public static final int common_ui_pull_to_refresh_magical_header_hint_normal = 2131558681;
        public static final int common_ui_pull_to_refresh_magical_header_hint_ready = 2131558682;
        public static final int common_ui_pull_to_refresh_network_error = 2131558683;
        public static final int common_ui_pull_to_refresh_no_more_data = 2131558684;
        public static final int common_ui_pull_to_refresh_refreshing_label = 2131558685;
        public static final int date_format_before_yesterday = 2131558703;
        public static final int date_format_just_now = 2131558704;
        public static final int date_format_x_day_ago = 2131558705;
        public static final int date_format_x_hour_ago = 2131558706;
        public static final int date_format_x_minute_ago = 2131558707;
        public static final int date_format_x_month_ago = 2131558708;
        public static final int date_format_x_year_ago = 2131558709;
        public static final int date_format_yesterday = 2131558710;
        private string() {}

    }

    public static final class styleable {
        public static final int[] DrawablePageIndicator = {
                16842964, 16843033, 2130969022, 2130969023, 2130969151
        };

        /**
         * <p>This symbol is the offset where the {@link android.R.attr#background}
         * attribute's value can be found in the {@link #DrawablePageIndicator} array.</p>
         * <p>Attributes:</p>
         * <ul>
         * <li><code>android:background</code></li>
         * <li><code>android:src</code></li>
         * <li><code>shadow_left</code></li>
         * <li><code>shadow_right</code></li>
         * <li><code>vpi_height</code></li>
         * </ul>
         *
         * @see #DrawablePageIndicator_shadow_left
         */
        public static final int DrawablePageIndicator_android_background = 0;
        /**
         * <p>This symbol is the offset where the {@link android.R.attr#src}
         * attribute's value can be found in the {@link #DrawablePageIndicator} array.</p>
         * <p>Attributes:</p>
         * <ul>
         * <li><code>android:background</code></li>
         * <li><code>android:src</code></li>
         * <li><code>shadow_left</code></li>
         * <li><code>shadow_right</code></li>
         * <li><code>vpi_height</code></li>
         * </ul>
         *
         * @see #DrawablePageIndicator_android_background
         */
        public static final int DrawablePageIndicator_android_src = 1;
        /**
         * <p>This symbol is the offset where the {@link com.bravadex.android.ui.R.attr#shadow_left}
         * attribute's value can be found in the {@link #DrawablePageIndicator} array.</p>
         * <p>Attributes:</p>
         * <ul>
         * <li><code>android:background</code></li>
         * <li><code>android:src</code></li>
         * <li><code>shadow_left</code></li>
         * <li><code>shadow_right</code></li>
         * <li><code>vpi_height</code></li>
         * </ul>
         *
         * @see #DrawablePageIndicator_android_background
         */
        public static final int DrawablePageIndicator_shadow_left = 2;
        /**
         * <p>This symbol is the offset where the {@link com.bravadex.android.ui.R.attr#shadow_right}
         * attribute's value can be found in the {@link #DrawablePageIndicator} array.</p>
         * <p>Attributes:</p>
         * <ul>
         * <li><code>android:background</code></li>
         * <li><code>android:src</code></li>
         * <li><code>shadow_left</code></li>
         * <li><code>shadow_right</code></li>
         * <li><code>vpi_height</code></li>
         * </ul>
         *
         * @see #DrawablePageIndicator_android_background
         */
        public static final int DrawablePageIndicator_shadow_right = 3;
        /**
         * <p>This symbol is the offset where the {@link com.bravadex.android.ui.R.attr#vpi_height}
         * attribute's value can be found in the {@link #DrawablePageIndicator} array.</p>
         * <p>Attributes:</p>
         * <ul>
         * <li><code>android:background</code></li>
         * <li><code>android:src</code></li>
         * <li><code>shadow_left</code></li>
         * <li><code>shadow_right</code></li>
         * <li><code>vpi_height</code></li>
         * </ul>
         *
         * @see #DrawablePageIndicator_android_background
         */
        public static final int DrawablePageIndicator_vpi_height = 4;

        public static final int[] PriorityLinearLayout = {
                2130968967, 2130968968, 2130968969, 2130968970
        };

        public static final int PriorityLinearLayout_pll_gravity_bottom = 0;

        public static final int PriorityLinearLayout_pll_gravity_top = 1;

        public static final int PriorityLinearLayout_pll_layout_order = 2;

        public static final int PriorityLinearLayout_pll_measure_priority = 3;

        public static final int[] RecyclerView = {
                16842948, 16842993, 2130968784, 2130968785,
                2130968786, 2130968787, 2130968788, 2130968853,
                2130968988, 2130969041, 2130969048
        };

        public static final int RecyclerView_android_orientation = 0;

        public static final int RecyclerView_android_descendantFocusability = 1;

        public static final int RecyclerView_fastScrollEnabled = 2;

        public static final int RecyclerView_fastScrollHorizontalThumbDrawable = 3;
        public static final int RecyclerView_fastScrollHorizontalTrackDrawable = 4;
        public static final int RecyclerView_fastScrollVerticalThumbDrawable = 5;

        public static final int RecyclerView_fastScrollVerticalTrackDrawable = 6;

        public static final int RecyclerView_layoutManager = 7;

        public static final int RecyclerView_reverseLayout = 8;

        public static final int RecyclerView_spanCount = 9;

        public static final int RecyclerView_stackFromEnd = 10;

        public static final int[] ViewPagerIndicator = {
                2130969150
        };

        /**
         * <p>This symbol is the offset where the {@link com.bravadex.android.ui.R.attr#vpiDrawablePageIndicatorStyle}
         * attribute's value can be found in the {@link #ViewPagerIndicator} array.</p>
         * <p>Attributes:</p>
         * <ul>
         * <li><code>vpiDrawablePageIndicatorStyle</code></li>
         * </ul>
         */
        public static final int ViewPagerIndicator_vpiDrawablePageIndicatorStyle = 0;

        private styleable() {}
    }
}
