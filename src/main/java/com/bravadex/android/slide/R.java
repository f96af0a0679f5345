package com.bravadex.android.slide;

public final class R {

    public static final class anim {

        /**
         * @see #anim_alpha_1_1
         */
        public static final int anim_alpha_0_0 = 0x7f01000c;

        /**
         * @see #anim_alpha_0_0
         */
        public static final int anim_alpha_1_1 = 0x7f01000d;

        private anim() {
        }
    }

    public static final class drawable {
        /**
         * <p>The default resource id for shadow image on the edge of decor view.</p>
         */
        public static final int sliding_back_shadow = 0x7f08026e;

        private drawable() {
        }
    }
}
