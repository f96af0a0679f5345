package com.bravadex.android.blur.blur;

/**
 * How a bitmap is blurred.
 */
public enum EBlurAlgorithm {
    /**
     * A 5x5 box filter, applied once per unit of radius.
     */
    RS_BOX_5x5
}
