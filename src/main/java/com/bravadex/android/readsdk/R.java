package com.bravadex.android.readsdk;

public final class R {

    public static final class string {
        private string() {}

        public static final int app_name = 2131558547;
        public static final int loading = 2131558814;
        public static final int reader_time_am = 2131559013;
        public static final int reader_time_pm = 2131559014;
    }

}
