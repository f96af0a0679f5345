/*
 * Builds vector outlines on a native path handle. It supports contour commands (move, line,
 * quadratic, cubic, arc, close), whole shapes (rect, oval, circle, arc, rounded rect), appending
 * other paths, and offset or matrix transforms. Each method forwards its arguments to one matching
 * native call, and the "r" variants take dx/dy offsets instead of absolute points. The AthRectF
 * overloads unpack left, top, right and bottom into the float versions. The fill type crosses the
 * boundary as an int code mapped through sFillTypeArray. release frees the handle once, and
 * finalize calls it as a fallback.
 */
package com.bravadex.athena.render;

import com.bravadex.athena.AthenaLoader;

public class AthRenderPath {

    static {
        AthenaLoader.autoLoadLibrary();
    }

    /**
     * Indexed by the native fill type code, so element order must match the nativeInt values 0 to
     * 3. getFillType then returns the enum whose nativeInt equals the code.
     */
    static final FillType[] sFillTypeArray = {
            FillType.WINDING,
            FillType.EVEN_ODD,
            FillType.INVERSE_WINDING,
            FillType.INVERSE_EVEN_ODD
    };

    /**
     * Public so that addPath can read another path's handle directly; it is zero after release.
     */
    public long mNativePath;

    public AthRenderPath() {
        mNativePath = native_new();
    }

    /**
     * Saves the fill type before native_reset and restores it afterward, so a path set to EVEN_ODD
     * keeps EVEN_ODD once its geometry is cleared.
     */
    public void reset() {
        FillType ft = getFillType();
        native_reset(mNativePath);

        setFillType(ft);
    }

    /**
     * Unlike reset, this does no Java-side save and restore of the fill type.
     */
    public void rewind() {
        native_rewind(mNativePath);
    }

    public enum FillType {
        WINDING(0),
        EVEN_ODD(1),
        INVERSE_WINDING(2),
        INVERSE_EVEN_ODD(3);

        public final int nativeInt;

        FillType(int ni) {
            nativeInt = ni;
        }
    }

    public FillType getFillType() {
        int fillTypeStatus = native_getFillType(mNativePath);

        // A code outside 0 to 3 would throw ArrayIndexOutOfBoundsException here.
        return sFillTypeArray[fillTypeStatus];
    }

    public void setFillType(FillType fillType) {
        if (fillType == null) {
            throw new NullPointerException("FillType must not be null");
        }

        native_setFillType(mNativePath, fillType.nativeInt);
    }

    public AthRenderShared.AthRect computeBounds() {
        int[] bounds = native_computeBounds(mNativePath);

        // The four ints go into the AthRect constructor in the order the native array holds them.
        return new AthRenderShared.AthRect(bounds[0], bounds[1], bounds[2], bounds[3]);
    }

    public void moveTo(float x, float y) {
        native_moveTo(mNativePath, x, y);
    }

    public void rMoveTo(float dx, float dy) {
        native_rMoveTo(mNativePath, dx, dy);
    }

    public void lineTo(float x, float y) {
        native_lineTo(mNativePath, x, y);
    }

    public void rLineTo(float dx, float dy) {
        native_rLineTo(mNativePath, dx, dy);
    }

    public void quadTo(float cpx, float cpy, float x2, float y2) {
        native_quadTo(mNativePath, cpx, cpy, x2, y2);
    }

    public void rQuadTo(float dx1, float dy1, float dx2, float dy2) {
        native_rQuadTo(mNativePath, dx1, dy1, dx2, dy2);
    }

    public void cubicTo(float cp1x, float cp1y, float cp2x, float cp2y, float x3, float y3) {
        native_cubicTo(mNativePath, cp1x, cp1y, cp2x, cp2y, x3, y3);
    }

    public void rCubicTo(float dx1, float dy1, float dx2, float dy2, float dx3, float dy3) {
        native_rCubicTo(mNativePath, dx1, dy1, dx2, dy2, dx3, dy3);
    }

    /**
     * Unpacks the rect's edges into the float overload below.
     */
    public void arcTo(AthRenderShared.AthRectF rect, float startAngle, float sweepAngle, boolean forceMoveTo) {
        arcTo(rect.left, rect.top, rect.right, rect.bottom, startAngle, sweepAngle, forceMoveTo);
    }

    public void arcTo(float left, float top, float right, float bottom,
                      float startAngle, float sweepAngle, boolean forceMoveTo) {

        native_arcTo(mNativePath, left, top, right, bottom, startAngle, sweepAngle, forceMoveTo);
    }

    public void close() {
        native_close(mNativePath);
    }

    public enum Direction {
        CW(0), CCW(1);

        public final int nativeInt;

        Direction(int ni) {
            nativeInt = ni;
        }
    }

    /**
     * dir is sent as its nativeInt, 0 for CW and 1 for CCW.
     */
    public void addRect(AthRenderShared.AthRectF rect, Direction dir) {
        addRect(rect.left, rect.top, rect.right, rect.bottom, dir);
    }

    public void addRect(float left, float top, float right, float bottom, Direction dir) {
        native_addRect(mNativePath, left, top, right, bottom, dir.nativeInt);
    }

    public void addOval(AthRenderShared.AthRectF ovalRect, Direction dir) {
        addOval(ovalRect.left, ovalRect.top, ovalRect.right, ovalRect.bottom, dir);
    }

    public void addOval(float left, float top, float right, float bottom, Direction dir) {
        native_addOval(mNativePath, left, top, right, bottom, dir.nativeInt);
    }

    /**
     * The circle is passed as a centre and radius rather than a bounding rectangle.
     */
    public void addCircle(float cx, float cy, float r, Direction dir) {
        native_addCircle(mNativePath, cx, cy, r, dir.nativeInt);
    }

    public void addArc(AthRenderShared.AthRectF ovalRect, float startAngle, float sweepAngle) {
        addArc(ovalRect.left, ovalRect.top, ovalRect.right, ovalRect.bottom, startAngle, sweepAngle);
    }

    public void addArc(float left, float top, float right, float bottom,
                       float startAngle, float sweepAngle) {
        native_addArc(mNativePath, left, top, right, bottom, startAngle, sweepAngle);
    }

    public void addRoundRect(AthRenderShared.AthRectF rect, float rx, float ry, Direction dir) {
        addRoundRect(rect.left, rect.top, rect.right, rect.bottom, rx, ry, dir);
    }

    public void addRoundRect(float left, float top, float right, float bottom,
                             float rx, float ry, Direction dir) {
        native_addRoundRect(mNativePath, left, top, right, bottom, rx, ry, dir.nativeInt);
    }

    /**
     * Only src is null-checked, and its handle is read straight from its public field.
     */
    public void addPath(AthRenderPath src, float dx, float dy)
            throws NullPointerException {
        if (src == null) {
            throw new NullPointerException("Source path must not be null or empty");
        }

        native_addPath(mNativePath, src.mNativePath, dx, dy);
    }

    /**
     * Same as passing dx = 0 and dy = 0.
     */
    public void addPath(AthRenderPath src) throws NullPointerException {
        addPath(src, 0, 0);
    }

    public void addPath(AthRenderPath src, AthRenderShared.AthMatrix matrix)
            throws NullPointerException {
        if (src == null) {
            throw new NullPointerException("Source path must not be null");
        }
        // A null matrix is not rejected here, unlike in transform; it falls back to a plain add
        // with zero offset.
        if (matrix == null) {
            native_addPath(mNativePath, src.mNativePath, 0, 0);
        } else {
            // A six-element array is filled here, as in transform, while AthRenderShader fills
            // nine values from the same matrix type.
            float[] matrixValues = new float[6];
            matrix.getValues(matrixValues);
            // Only the added copy of src goes through the matrix; this path's shapes stay as they are.
            native_addPathMatrix(mNativePath, src.mNativePath, matrixValues);
        }
    }

    public void offset(float dx, float dy) {
        native_offset(mNativePath, dx, dy);
    }

    public void setLastPoint(float dstX, float dstY) {
        native_setLastPoint(mNativePath, dstX, dstY);
    }

    /**
     * Unlike addPath with a matrix, a null matrix is rejected here.
     */
    public void transform(AthRenderShared.AthMatrix matrix) throws NullPointerException {
        if (matrix == null) {
            throw new NullPointerException("Matrix must not be null");
        }

        float[] matrixValues = new float[6];
        matrix.getValues(matrixValues);

        native_transform(mNativePath, matrixValues);
    }

    /**
     * Once the handle is zero, further calls do nothing.
     */
    public void release() {
        if (mNativePath != 0) {
            native_delete(mNativePath);
            mNativePath = 0;
        }
    }

    @Override
    protected void finalize() {
        // Falls back to release, and any Throwable from super.finalize is ignored.
        release();
        try {
            super.finalize();
        } catch (Throwable err) {

        }
    }

    public long getNativePath() {
        return mNativePath;
    }

    private static native long native_new();

    private static native void native_delete(long nativePath);

    private static native void native_reset(long nativePath);

    private static native void native_rewind(long nativePath);

    private static native int native_getFillType(long nativePath);

    private static native void native_setFillType(long nativePath, int nativeInt);

    private static native int[] native_computeBounds(long nativePath);

    private static native void native_moveTo(long nativePath, float x, float y);

    private static native void native_rMoveTo(long nativePath, float dx, float dy);

    private static native void native_lineTo(long nativePath, float x, float y);

    private static native void native_rLineTo(long nativePath, float dx, float dy);

    private static native void native_quadTo(long nativePath, float cpx, float cpy, float x2, float y2);

    private static native void native_rQuadTo(long nativePath, float dx1, float dy1, float dx2, float dy2);

    private static native void native_cubicTo(long nativePath, float cp1x, float cp1y, float cp2x, float cp2y, float x3, float y3);

    private static native void native_rCubicTo(long nativePath, float dx1, float dy1, float dx2, float dy2, float dx3, float dy3);

    private static native void native_arcTo(long nativePath, float left, float top, float right, float bottom, float startAngle, float sweepAngle, boolean forceMoveTo);

    private static native void native_close(long nativePath);

    private static native void native_addRect(long nativePath, float left, float top, float right, float bottom, int dir);

    private static native void native_addOval(long nativePath, float left, float top, float right, float bottom, int dir);

    private static native void native_addCircle(long nativePath, float cx, float cy, float radius, int dir);

    private static native void native_addArc(long nativePath, float left, float top, float right, float bottom, float startAngle, float sweepAngle);

    private static native void native_addRoundRect(long nativePath, float left, float top, float right, float bottom, float rx, float ry, int dir);

    private static native void native_addPath(long nativePath, long srcNativePath, float dx, float dy);

    private static native void native_addPathMatrix(long nativePath, long srcNativePath, float[] matrix);

    private static native void native_offset(long nativePath, float dx, float dy);

    private static native void native_setLastPoint(long nativePath, float dstX, float dstY);

    private static native void native_transform(long nativePath, float[] matrix);
}
