package com.bravadex.android.network;

public final class R {
    public static final class string {
        public static final int app_name = 0x7f0d0093;

        private string() {
        }
    }

}
