package com.bravadex.android.multidex;

public final class R {
    private R() {
    }

    public static final class string {
        public static final int app_name = 0x7f0d0093;
        public static final int multidex_install_failed_toast = 0x7f0d01bb;

        private string() {
        }
    }
}
