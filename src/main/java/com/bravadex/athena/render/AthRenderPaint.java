/*
 * Holds a native paint handle and forwards drawing settings to it: style, flags, color, stroke,
 * shader, color filter, transfer mode and font. Most setters turn a Java value or an enum's
 * nativeInt into one native call and keep no state in Java. Shader and filter are handled
 * differently. The paint keeps a Java reference to each, calls addRef on a new one and release on
 * the one it replaces, and releases both again on reset and release. Other code reaches the handle
 * through getNativePaint.
 */
package com.bravadex.athena.render;

import com.bravadex.athena.AthenaLoader;

public class AthRenderPaint {

    static {
        AthenaLoader.autoLoadLibrary();
    }

    private long mNativePaint;
    /**
     * The shader installed on the native paint, held so that its addRef can later be balanced by
     * one release.
     */
    private AthRenderShader mShader;
    /**
     * The color filter installed on the native paint, held so that its addRef can later be
     * balanced by one release.
     */
    private AthRenderFilter mFilter;

    public AthRenderPaint() {
        mNativePaint = native_new();
        mShader = null;
        mFilter = null;
    }

    public void reset() {
        // The native shader and filter are cleared before resetLocalVars releases the Java
        // objects. This keeps the native paint from pointing at a shader that the release may
        // delete.
        if (mNativePaint != 0) {
            native_setColorFilter(mNativePaint, 0);
            native_setShader(mNativePaint, 0);
        }
        native_reset(mNativePaint);
        resetLocalVars();
    }

    public enum Style {
        FILL(0),
        STROKE(1),
        FILL_AND_STROKE(2);

        public final int nativeInt;

        Style(int ni) {
            nativeInt = ni;
        }
    }

    public void setStyle(Style style) throws NullPointerException {
        if (style == null) {
            throw new NullPointerException("Style must not be null");
        }

        native_setStyle(mNativePaint, style.nativeInt);
    }

    /**
     * Bit masks for setFlags and getFlags. ALL_FLAGS, 0x3FFF, is the OR of the fourteen masks from
     * 0x01 to 0x2000.
     */
    public static final int ANTIALIAS_FLAG = 0x01;
    public static final int FILTERBITMAP_FLAG = 0x02;
    public static final int DITHER_FLAG = 0x04;
    public static final int UNDERLINETEXT_FLAG = 0x08;
    public static final int STRIKETHRUTEXT_FLAG = 0x10;
    public static final int FAKEBOLDTEXT_FLAG = 0x20;
    public static final int LINEARTEXT_FLAG = 0x40;
    public static final int SUBPIXELTEXT_FLAG = 0x80;
    public static final int DEVKERNTEXT_FLAG = 0x100;
    public static final int LCDRENDERTEXT_FLAG = 0x200;
    public static final int EMBEDDEDBITMAPTEXT_FLAG = 0x400;
    public static final int AUTOHINTING_FLAG = 0x800;
    public static final int VERTICALTEXT_FLAG = 0x1000;
    public static final int GENA8FROMLCD_FLAG = 0x2000;
    public static final int ALL_FLAGS = 0x3FFF;

    public int getFlags() {
        return native_getFlags(mNativePaint);
    }

    /**
     * Replaces the whole mask at once, whereas setFlag turns one bit on or off.
     */
    public void setFlags(int flags) {
        native_setFlags(mNativePaint, flags);
    }

    /**
     * Enum form of the same masks, used by setFlag.
     */
    public enum Flag {
        ANTIALIAS(ANTIALIAS_FLAG),
        FILTER_BITMAP(FILTERBITMAP_FLAG),
        DITHER(DITHER_FLAG),
        UNDERLINE_TEXT(UNDERLINETEXT_FLAG),
        STRIKE_THRU_TEXT(STRIKETHRUTEXT_FLAG),
        FAKE_BOLD_TEXT(FAKEBOLDTEXT_FLAG),
        LINEAR_TEXT(LINEARTEXT_FLAG),
        SUBPIXEL_TEXT(SUBPIXELTEXT_FLAG),
        DEV_KERN_TEXT(DEVKERNTEXT_FLAG),
        LCD_RENDER_TEXT(LCDRENDERTEXT_FLAG),
        EMBEDDED_BITMAP_TEXT(EMBEDDEDBITMAPTEXT_FLAG),
        AUTOHINTING(AUTOHINTING_FLAG),
        VERTICAL_TEXT(VERTICALTEXT_FLAG),
        GEN_A8_FROM_LCD(GENA8FROMLCD_FLAG);

        public final int nativeInt;

        Flag(int ni) {
            nativeInt = ni;
        }
    }

    public void setFlag(Flag flag, boolean enable) throws NullPointerException {
        if (flag == null) {
            throw new NullPointerException("flag must not be null");
        }

        native_setFlag(mNativePaint, flag.nativeInt, enable);
    }

    public int getColor() {
        return native_getColor(mNativePaint);
    }

    public void setColor(int color) {
        native_setColor(mNativePaint, color);
    }

    public void setAlpha(int alpha) {
        native_setAlpha(mNativePaint, alpha);
    }

    public void setARGB(int a, int r, int g, int b) {
        // Packs the components as 0xAARRGGBB, with each expected in 0..255. For example, a=255,
        // r=16, g=32 and b=48 gives 0xFF102030.
        setColor((a << 24) | (r << 16) | (g << 8) | b);
    }

    public void setStrokeWidth(float width) {
        native_setStrokeWidth(mNativePaint, width);
    }

    public void setStrokeMiter(float miter) {
        native_setStrokeMiter(mNativePaint, miter);
    }

    public enum Cap {
        BUTT(0),
        ROUND(1),
        SQUARE(2);

        public final int nativeInt;

        Cap(int ni) {
            nativeInt = ni;
        }
    }

    public void setStrokeCap(Cap cap) throws NullPointerException {
        if (cap == null) {
            throw new NullPointerException("Cap must not be null");
        }

        native_setStrokeCap(mNativePaint, cap.nativeInt);
    }

    public enum Join {
        MITER(0),
        ROUND(1),
        BEVEL(2);

        public final int nativeInt;

        Join(int ni) {
            nativeInt = ni;
        }
    }


    public void setStrokeJoin(Join join) throws NullPointerException {
        if (join == null) {
            throw new NullPointerException("Join must not be null");
        }

        native_setStrokeJoin(mNativePaint, join.nativeInt);
    }

    /**
     * Order matters: install natively, addRef the new shader, release the old one, then store the
     * new one. If the same shader is set again with count 0, addRef first raises it to 1 and the
     * release drops it back to 0 without deleting. Releasing first would delete it while the paint
     * still uses it.
     */
    public void setShader(AthRenderShader shader) {
        // A zero handle is passed when shader is null, which clears the native shader.
        long nativeShader = 0;

        if (shader != null) {
            nativeShader = shader.getNativeShader();
        }

        native_setShader(mNativePaint, nativeShader);

        if (shader != null) {
            shader.addRef();
        }

        if (mShader != null) {
            mShader.release();
        }

        mShader = shader;
    }

    /**
     * Uses the same install, addRef, release, store order as setShader, applied to the color
     * filter.
     */
    public void setFilter(AthRenderFilter filter) {
        long nativeFilter = 0;

        if (filter != null) {
            nativeFilter = filter.getNativeFilter();
        }

        native_setColorFilter(mNativePaint, nativeFilter);

        if (filter != null) {
            filter.addRef();
        }

        if (mFilter != null) {
            mFilter.release();
        }

        mFilter = filter;
    }

    /**
     * A null xfermode clears the native transfer mode instead of passing a code.
     */
    public void setXfermode(AthRenderShared.AthXfermode xfermode) {
        if (xfermode == null) {
            native_clearXfermode(mNativePaint);
        } else {
            native_setXfermode(mNativePaint, xfermode.nativeInt);
        }
    }

    public boolean isFontValid() {
        return native_isFontValid(mNativePaint);
    }

    public enum FontStyle {
        NORMAL(0),
        ITALIC(1),
        OBLIQUE(2);

        public final int nativeInt;

        FontStyle(int n) {
            nativeInt = n;
        }
    }

    public enum FontWeight {
        NORMAL(0),
        LIGHTER(1),
        BOLD(2),
        BOLDER(3);

        public final int nativeInt;

        FontWeight(int n) {
            nativeInt = n;
        }
    }

    /**
     * fontFamily is passed to native as is, without a null check, and the native call's boolean is
     * returned unchanged.
     */
    public boolean setFont(String fontFamily, int fontSize,
                           FontStyle style, FontWeight weight) throws NullPointerException, IllegalArgumentException {
        if (style == null || weight == null) {
            throw new NullPointerException("Style and weight must not be null");
        }
        // A size of zero or less is rejected before the native call.
        if (fontSize < 1) {
            throw new IllegalArgumentException("Font size must not be smaller than 1");
        }

        return native_setFont(mNativePaint, fontFamily, fontSize, style.nativeInt, weight.nativeInt);
    }

    public boolean setFontWithPath(String fontPath, int fontSize,
                                   FontStyle style, FontWeight weight) throws NullPointerException, IllegalArgumentException {
        if (fontPath == null || style == null || weight == null) {
            throw new NullPointerException("Font path, style and weight must not be null");
        }

        if (fontSize < 1) {
            throw new IllegalArgumentException("Font size must not be smaller than 1");
        }

        return native_setFontWithPath(mNativePaint, fontPath, fontSize, style.nativeInt, weight.nativeInt);
    }

    /**
     * Uses NORMAL style and NORMAL weight.
     */
    public boolean setFont(String fontFamily, int fontSize) throws NullPointerException {
        return setFont(fontFamily, fontSize, FontStyle.NORMAL, FontWeight.NORMAL);
    }

    public boolean setFontWithPath(String fontPath, int fontSize) throws NullPointerException {
        return setFontWithPath(fontPath, fontSize, FontStyle.NORMAL, FontWeight.NORMAL);
    }

    public String getFontName() {
        return native_getFontName(mNativePaint);
    }

    public int getFontSize() {
        return native_getFontSize(mNativePaint);
    }

    public long getNativePaint() {
        return mNativePaint;
    }

    /**
     * Drops this paint's hold on the shader and filter. For a shader, release either decrements
     * its count or, if the count is already zero, deletes the native shader.
     */
    private void resetLocalVars() {
        if (mShader != null) {
            mShader.release();
            mShader = null;
        }

        if (mFilter != null) {
            mFilter.release();
            mFilter = null;
        }
    }

    /**
     * The native paint is deleted before its shader and filter are released. A second call finds a
     * zero handle and null fields and does nothing.
     */
    public void release() {
        if (mNativePaint != 0) {
            native_delete(mNativePaint);
            mNativePaint = 0;
        }
        resetLocalVars();
    }

    @Override
    protected void finalize() {
        // Any Throwable from super.finalize is caught and ignored.
        release();

        try {
            super.finalize();
        } catch (Throwable err) {

        }
    }

    private static native long native_new();

    private static native void native_delete(long nativePaint);

    private static native void native_reset(long nativePaint);

    private static native void native_setStyle(long nativePaint, int intStyle);

    private static native int native_getFlags(long nativePaint);

    private static native void native_setFlags(long nativePaint, int flags);

    private static native void native_setFlag(long nativePaint, int fg, boolean enable);

    private static native int native_getColor(long nativePaint);

    private static native void native_setColor(long nativePaint, int color);

    private static native void native_setAlpha(long nativePaint, int alpha);

    private static native void native_setStrokeWidth(long nativePaint, float width);

    private static native void native_setStrokeMiter(long nativePaint, float miter);

    private static native void native_setStrokeCap(long nativePaint, int cap);

    private static native void native_setStrokeJoin(long nativePaint, int join);

    private static native long native_setShader(long nativePaint, long shader);

    private static native long native_setColorFilter(long nativePaint, long filter);

    private static native void native_setXfermode(long nativePaint, long x);

    private static native void native_clearXfermode(long nativePaint);

    private static native boolean native_isFontValid(long nativePaint);

    private static native boolean native_setFont(long nativePaint, String fontFamily,
                                                 int fontSize, int fontStyle, int fontWeight);

    private static native boolean native_setFontWithPath(long nativePaint, String fontPath,
                                                         int fontSize, int fontStyle, int fontWeight);

    private static native String native_getFontName(long nativePaint);

    private static native int native_getFontSize(long nativePaint);
}
