package com.bravadex.android.core.imageloader.util;

public class GifUtils {
    /**
     * 判断数据是不是gif图
     *
     * @param data 图片byte数据
     * @return true代表是gif，反之不是
     */
    public static boolean isGif(byte[] data) {
        if (data == null) {
            return false;
        }
        // Fewer than three bytes cannot hold the signature, and this check keeps the index reads
        // below in bounds.
        if (data.length < 3) {
            return false;
        }
        if (data[0] != 'G') {
            return false;
        }
        if (data[1] != 'I') {
            return false;
        }
        if (data[2] != 'F') {
            return false;
        }
        return true;
    }

}
