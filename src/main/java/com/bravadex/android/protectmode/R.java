package com.bravadex.android.protectmode;

public final class R {

    public static final class color {
        private color() {
        }

        public static final int protect_mode_color = 2131100053;
    }

    public static final class string {
        private string() {
        }
        public static final int meizu_tips = 2131558836;
        public static final int nopermission = 2131558866;
    }

}
