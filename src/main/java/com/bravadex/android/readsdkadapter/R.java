package com.bravadex.android.readsdkadapter;

public final class R {
    public static final class string {
        public static final int reader_time_am = 0x7f0d0265;
        public static final int reader_time_pm = 0x7f0d0266;
        public static final int loading = 0x7f0d019e;
        public static final int app_name = 0x7f0d0093;

        private string() {}
    }
}
