/*
 * Wraps a native image handle built from one of four sources: a native pixel buffer with an
 * optional sub-rectangle, a Java int array of ARGB pixels, an image file on disk, or a bitmap
 * object. Each constructor checks its arguments in Java, calls one native factory and stores the
 * returned handle in mNativeImage. Other code reads that handle through getNativeImage, as
 * AthRenderShader does. release frees the handle once, using the array-aware native delete when
 * the image was built over an int array, and finalize calls release as a fallback.
 */
package com.bravadex.athena.render;

import com.bravadex.athena.AthenaLoader;

public class AthRenderImage {

    static {
        // Runs once when the class is initialized, before any constructor reaches a native method.
        AthenaLoader.autoLoadLibrary();
    }

    /**
     * Zero means there is no native image; release sets it back to zero, so a second release does
     * nothing.
     */
    protected long mNativeImage = 0;
    /**
     * Set only by the int-array constructor; it keeps that array reachable and tells release to
     * call native_deleteWithIntArray instead of native_delete.
     */
    private int[] mIntArrayData = null;

    public long getNativeImage() {
        return mNativeImage;
    }

    public AthRenderImage(long nativeBuffer, AthRenderShared.AthBufferColorType bufferFormat, int bufferW,
                          int bufferH, int stride, AthRenderShared.AthRect subArea)
            throws IllegalArgumentException {
        if (nativeBuffer == 0) {
            throw new IllegalArgumentException("Native buffer should not be 0");
        }

        // Any format other than ARGB32 or ALPHA8 is counted as 2 bytes per pixel.
        int bytePerPixel = 2;

        if (bufferFormat == AthRenderShared.AthBufferColorType.ARGB32) {
            bytePerPixel = 4;
        } else if (bufferFormat == AthRenderShared.AthBufferColorType.ALPHA8) {
            bytePerPixel = 1;
        }

        // Stride is in bytes, so a 100-pixel ARGB32 row needs a stride of at least 400.
        if (bufferW <= 0 || bufferH <= 0 || stride < bufferW * bytePerPixel) {
            throw new IllegalArgumentException("Width or height must not less than zero, and stride must be not too small");
        }

        // A null subArea selects the whole buffer, passed as 0, 0, bufferW, bufferH.
        if (subArea == null) {
            mNativeImage = native_newWithBufferAndSubArea(nativeBuffer, bufferFormat.nativeInt,
                    bufferW, bufferH, stride,
                    0, 0, bufferW, bufferH);
        } else {
            // The sub-area must lie inside the buffer with right >= left and bottom >= top, so
            // equal edges (an empty area) pass. For a 640x480 buffer, (600, 0, 700, 10) is
            // rejected because right exceeds 640.
            if (subArea.left < 0 || subArea.top < 0 || subArea.right > bufferW || subArea.bottom > bufferH
                    || subArea.right < subArea.left || subArea.bottom < subArea.top) {
                throw new IllegalArgumentException("subArea is error");
            }

            mNativeImage = native_newWithBufferAndSubArea(nativeBuffer, bufferFormat.nativeInt,
                    bufferW, bufferH, stride,
                    subArea.left, subArea.top, subArea.right, subArea.bottom);
        }

        mIntArrayData = null;
    }

    public AthRenderImage(int[] argbIntArrayBuffer, int w, int h, int stride)
            throws NullPointerException, IllegalArgumentException {
        if (argbIntArrayBuffer == null) {
            throw new NullPointerException("ArgbIntArrayBuffer should not be null");
        }

        // Each int holds one pixel, so stride must be at least w * 4 bytes.
        if (w <= 0 || h <= 0 || stride < w * 4) {
            throw new IllegalArgumentException("Width or height must not less than zero, and stride must be not too small");
        }

        // The sums are done in long to avoid int overflow, and the last row needs only w * 4
        // bytes, not a full stride. For w=10, h=3 and stride=48 the check needs 2*48 + 40 = 136
        // bytes, so a 34-int array passes.
        if ((long) argbIntArrayBuffer.length * 4L < (long) (h - 1) * stride + (long) w * 4L) {
            throw new IllegalArgumentException("Length of buffer must cover h rows of stride bytes");
        }

        mNativeImage = native_newWithIntArray(argbIntArrayBuffer, w, h, stride);
        // Kept so that release passes the same array back to the native delete.
        mIntArrayData = argbIntArrayBuffer;
    }

    public AthRenderImage(String imagePath, Format imgFormat)
            throws NullPointerException {
        if (imagePath == null) {
            throw new NullPointerException("Path should not be null");
        }

        mNativeImage = native_new_with_path(imagePath, imgFormat.nativeInt);
    }

    public AthRenderImage(Object bitmap) throws NullPointerException {
        if (bitmap == null) {
            throw new NullPointerException("Bitmap should not be null");
        }

        mNativeImage = native_new_with_bitmap(bitmap);
    }

    public enum Format {
        PNG(1),
        JPG(2),
        GIF(3);

        public final int nativeInt;

        Format(int ni) {
            nativeInt = ni;
        }
    }

    /**
     * Calling this more than once has no further effect once the handle is zero.
     */
    public void release() {
        if (mNativeImage != 0) {
            if (mIntArrayData != null) {
                native_deleteWithIntArray(mNativeImage, mIntArrayData);
                mIntArrayData = null;
            } else {
                native_delete(mNativeImage);
            }
            mNativeImage = 0;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        // Because release checks for zero, an explicit release followed by finalization frees the
        // handle only once.
        release();
        super.finalize();
    }

    private static native long native_new_with_path(String path, int intFormat);

    private static native long native_new_with_bitmap(Object bitmap);

    private static native long native_newWithBufferAndSubArea(long bufferPtr, int bufferFormat,
                                                              int bufferW, int bufferH, int bufferStride,
                                                              int subLeft, int subTop, int subRight, int subBottom);

    private static native long native_newWithIntArray(int[] argbIntArrayBuffer, int w, int h, int stride);

    private static native void native_delete(long nativeImagePtr);

    private static native void native_deleteWithIntArray(long nativeImagePtr, int[] argbIntArrayBuffer);
}
