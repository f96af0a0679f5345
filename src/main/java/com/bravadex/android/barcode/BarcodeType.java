/*
 * Maps integer codes and ZXing BarcodeFormat values onto a coarse split between two-dimensional
 * codes (QR_CODE) and one-dimensional codes (BAR_CODE), plus ALL and UNKNOWN. Each constant's
 * integer value lets it pass through places that carry only an int.
 */
package com.bravadex.android.barcode;

import com.google.zxing.BarcodeFormat;

public enum BarcodeType {

    /**
     * 所有
     */
    ALL(0),

    /**
     * 二维码
     */
    QR_CODE(1),

    /**
     * 一维码
     */
    BAR_CODE(2),

    /**
     * 未知
     */
    UNKNOWN(3);


    private int value;

    BarcodeType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * A value that matches no constant falls back to ALL, not UNKNOWN. For example, convert(7)
     * returns ALL.
     */
    public static BarcodeType convert(int value) {
        BarcodeType result = ALL;
        for (BarcodeType type : values()) {
            if (type.value == value) {
                result = type;
                break;
            }
        }
        return result;
    }

    /**
     * This method only ever yields BAR_CODE or QR_CODE, grouped exactly as the case labels list
     * them. A format not named in the switch keeps the initial BAR_CODE, and a null format throws
     * NullPointerException from the enum switch.
     */
    public static BarcodeType convert(BarcodeFormat format) {
        BarcodeType result = BAR_CODE;
        switch (format) {
            case AZTEC:
            case CODABAR:
            case CODE_39:
            case CODE_93:
            case CODE_128:
            case EAN_8:
            case EAN_13:
            case ITF:
            case UPC_A:
            case UPC_E:
            case UPC_EAN_EXTENSION:
                result = BAR_CODE;
                break;

            case RSS_14:
            case RSS_EXPANDED:
            case PDF_417:
            case MAXICODE:
            case DATA_MATRIX:
            case QR_CODE:
                result = QR_CODE;
                break;
        }
        return result;
    }

}
