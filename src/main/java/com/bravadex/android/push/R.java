package com.bravadex.android.push;

public final class R {
    public static final class string {
        private string() {}

        public static final int app_name = 2131558547;
    }

    public static final class layout {
        private layout() {}

        public static final int upush_bar_image_notification = 2131427540;
        public static final int upush_notification = 2131427541;
    }

    public static final class id {
        private id() {}

        public static final int notification_bar_image = 2131296870;
        public static final int notification_large_icon1 = 2131296871;
        public static final int notification_large_icon2 = 2131296872;
        public static final int notification_text = 2131296875;
        public static final int notification_title = 2131296876;
        public static final int upush_notification1 = 2131297267;
        public static final int upush_notification2 = 2131297268;
    }


}
