package com.bravadex.android.blur;

public final class R {
   

    public static final class drawable {
        public static final int blur_frost4 = 0x7f0800a4;
        public static final int blur_ic_error_pic = 0x7f0800a5;

        private drawable() {}
    }

    public static final class raw {
        public static final int brightness = 0x7f0c0001;
        public static final int contrast = 0x7f0c0002;
        public static final int stackblur = 0x7f0c0004;

        private raw() {}
    }
}
