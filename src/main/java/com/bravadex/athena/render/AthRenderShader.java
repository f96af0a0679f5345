/*
 * Wraps a native shader created in one of two ways. It is either a linear or radial gradient built
 * from color and position arrays, or a pattern that tiles an AthRenderImage. An optional local
 * matrix is copied into nine floats, and null is passed when there is none. A reference count lets
 * paints share one shader: each addRef must be matched by one release. The native shader is
 * deleted only when release is called while the count is already zero, so the creator holds a
 * reference that mRefCount does not count.
 */
package com.bravadex.athena.render;

import com.bravadex.athena.AthenaLoader;

public class AthRenderShader {
    static {
        AthenaLoader.autoLoadLibrary();
    }

    protected long mNativeShader;

    /**
     * Counts references beyond the creator's and starts at 0 in both constructors.
     */
    protected int mRefCount;

    public enum GradientType {
        LINEAR(0),
        RADIAL(1);

        public final int nativeInt;

        GradientType(int ni) {
            nativeInt = ni;
        }
    }

    public enum PatternTile {
        CLAMP(0),
        REPEAT(1),
        MIRROR(2);

        public final int nativeInt;

        PatternTile(int ni) {
            nativeInt = ni;
        }
    }

    public AthRenderShader(GradientType gradientType,
                           float x0, float y0, float x1, float y1, float radius_0, float radius_1,
                           int[] argbArr, float[] posArr, PatternTile tile, AthRenderShared.AthMatrix localMatrix)
            throws NullPointerException, IllegalArgumentException {
        if (argbArr == null || posArr == null) {
            throw new NullPointerException("ArgbArr or posArr must not be null");
        }

        // Empty arrays are rejected, but the two lengths are not compared in Java; both arrays go
        // to native as they are.
        if (argbArr.length == 0 || posArr.length == 0) {
            throw new IllegalArgumentException("ArgbArr or posArr must not be empty");
        }

        float[] localMatrixValues = null;

        if (localMatrix != null) {
            localMatrixValues = new float[9];
            localMatrix.getValues(localMatrixValues);
        }

        mNativeShader = native_newGradient(gradientType.nativeInt, x0, y0, x1, y1, radius_0, radius_1,
                argbArr, posArr, tile.nativeInt, localMatrixValues);

        mRefCount = 0;
    }

    public AthRenderShader(AthRenderImage image,
                           PatternTile tile, AthRenderShared.AthMatrix localMatrix)
            throws NullPointerException, IllegalArgumentException {
        if (image == null) {
            throw new NullPointerException("Image must not be null");
        }

        // An image that has already been released has a zero handle and is rejected.
        if (image.getNativeImage() == 0) {
            throw new IllegalArgumentException("Image must have native image");
        }

        float[] localMatrixValues = null;

        if (localMatrix != null) {
            localMatrixValues = new float[9];
            localMatrix.getValues(localMatrixValues);
        }

        // Only the image's handle is passed; the shader keeps no Java reference to the
        // AthRenderImage.
        mNativeShader = native_newPatten(image.getNativeImage(), tile.nativeInt, localMatrixValues);

        mRefCount = 0;
    }

    public void addRef() {
        mRefCount++;
    }

    /**
     * Suppose a shader is created (count 0) and set on a paint (count 1). The creator's release
     * then drops the count to 0 and returns, and the paint's later release deletes the native
     * shader and zeroes the handle.
     */
    public void release() {
        if (mRefCount > 0) {
            mRefCount--;

            return;
        }

        if (mNativeShader != 0) {
            native_delete(mNativeShader);
            mNativeShader = 0;
        }
    }

    @Override
    protected void finalize() {
        // If the count is still positive at finalization, this only decrements it.
        release();

        try {
            super.finalize();
        } catch (Throwable err) {

        }
    }

    public long getNativeShader() {
        return mNativeShader;
    }

    private static native long native_newGradient(int type, float x0, float y0, float x1, float y1,
                                                  float radius0, float radius1, int[] argbArr, float[] posArr, int tile, float[] mtx);

    private static native long native_newPatten(long nativeImg, int tile, float[] mtx);

    private static native void native_delete(long nativeShader);
}
