/*
 * Names where a decode result came from, each with an integer code that travels in Message.arg1
 * and is turned back into a constant by convert.
 */
package com.bravadex.android.barcode.decode;

public enum DecodeSource {
    UNKNOWN(-1),

    /**
     * 扫描预览中的解码
     */
    CAMERA_PREVIEW(0),

    /**
     * 从相册中选取的图片中解码
     */
    BITMAP_CHOOSE(1),

    /**
     * 手工输入
     */
    MANUAL_INPUT(2),

    /**
     * 历史记录
     */
    HISTORY_RECORD(3);

    private int value;

    DecodeSource(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * A code that matches no constant returns UNKNOWN. For example, convert(9) yields UNKNOWN.
     */
    public static DecodeSource convert(int value) {
        DecodeSource result = UNKNOWN;
        for (DecodeSource source : values()) {
            if (source.value == value) {
                result = source;
                break;
            }
        }
        return result;
    }
}
