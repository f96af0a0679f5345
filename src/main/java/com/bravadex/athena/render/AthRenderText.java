/*
 * Wraps a native text object created from a Java string and measures it with a paint's native
 * font. The result holds the overall advance, ascent and descent, plus optional per-character
 * advances. The native handle lives in mNativeText until release frees it, and finalize calls
 * release as a fallback.
 */
package com.bravadex.athena.render;

import com.bravadex.athena.AthenaLoader;

/**
 * 待渲染的文字.
 */
public class AthRenderText {
    /**
     * 底层C待渲染的文字
     */
    protected long mNativeText;

    /**
     * 文字长度(String的字符数)
     */
    protected int mTextLen;

    static {
        // Loads the native library when the class is initialised, before any native method below
        // can run.
        AthenaLoader.autoLoadLibrary();
    }

    public AthRenderText(String text) {
        if (null == text) {
            // A null string still goes to native_newWithString as is, while the Java-side length
            // is recorded as 0.
            mTextLen = 0;
        } else {
            mTextLen = text.length();
        }

        mNativeText = native_newWithString(text);
    }

    public void release() {
        // Zeroing the handle makes repeated calls do nothing, so an explicit release followed by
        // finalize frees the native text only once.
        if (0 != mNativeText) {
            native_delete(mNativeText);
            mNativeText = 0;
        }
    }

    @Override
    protected void finalize() {
        this.release();

        try {
            super.finalize();
        } catch (Throwable e) {
            // Ignore
        }
    }

    /**
     * 文本长度
     * @return 文本所有字符个数。
     */
    public int length() {
        return mTextLen;
    }

    /**
     * 获取文本宽、中、高信息(逻辑值).
     * @param paint 匹配的字体
     * @return 文本尺寸结果
     * @throws NullPointerException paint为null时
     * @throws IllegalArgumentException paint字体无效时
     */
    public MeasureResult measure(AthRenderPaint paint) throws NullPointerException, IllegalArgumentException {
        if (null == paint) {
            throw new NullPointerException("Paint should not be null");
        }

        if (!paint.isFontValid()) {
            throw new IllegalArgumentException("Paint should has valid font");
        }

        int[] result = native_measure(mNativeText, paint.getNativePaint());
        // A missing or too-short native result yields null rather than an exception, so callers
        // must check the return value.
        if ((null == result) || (result.length < 3)) {
            return null;
        }

        //用来存放单个字符的advance
        int[] itemAdv = null;
        // Entries after the first three are per-character advances: a result of length 5 gives an
        // itemAdv array of 2, and a length of exactly 3 leaves itemAdvances null.
        if (result.length > 3) {
            itemAdv = new int[result.length - 3];
            for (int i = 0; i < itemAdv.length; ++i) {
                itemAdv[i] = result[i + 3];
            }
        }

        return new MeasureResult(result[0], result[1], result[2], itemAdv);
    }

    public long getNativeText() {
        return mNativeText;
    }

    private static native long native_newWithString(String word);

    private static native void native_delete(long nativeText);

    /**
     * 返回 advance、ascent、descent，其后为各字符的 advance
     */
    private static native int[] native_measure(long nativeText, long nativePaint);

    /**
     * 存储尺寸计算结果
     */
    public static class MeasureResult {
        /** 前进宽度 */
        public int advance;
        /** 上升高度 */
        public int acent;
        /** 下降高度 */
        public int decent;
        /** 每个字符前进宽度(可为null) */
        public int[] itemAdvances;

        public MeasureResult(int adv, int acent, int decent, int[] itemAdv) {
            this.advance = adv;
            this.acent = acent;
            this.decent = decent;
            itemAdvances = itemAdv;
        }
    }
}
