/*
 * Wraps a native canvas handle and forwards drawing, clipping, matrix and save-stack calls to
 * static native methods, passing that handle first each time. One of three constructors creates
 * the handle: from a bitmap object, from a raw native pixel buffer, or from a Java int array.
 * release frees the handle with the delete call that matches how it was made. Object arguments
 * such as paints, paths, images and texts are unwrapped to their own native handles, and an
 * optional paint left null is sent as 0. Transforms and clips affect later draws until a restore,
 * and the counts returned by the save calls can be handed to restoreToCount.
 */
package com.bravadex.athena.render;

import com.bravadex.athena.AthenaLoader;
import com.bravadex.athena.render.AthRenderShared.AthBufferColorType;
import com.bravadex.athena.render.AthRenderShared.AthMatrix;
import com.bravadex.athena.render.AthRenderShared.AthRect;
import com.bravadex.athena.render.AthRenderShared.AthRectF;
import com.bravadex.athena.render.AthRenderShared.AthXfermode;

public class AthRenderCanvas {

    /**
     * Save flags passed to {@link #save(int)}
     */
    public static final int MATRIX_SAVE_FLAG              = 0x01;
    public static final int CLIP_SAVE_FLAG                = 0x02;
    public static final int HAS_ALPHA_LAYER_SAVE_FLAG     = 0x04;
    public static final int FULL_COLOR_LAYER_SAVE_FLAG    = 0x08;
    public static final int CLIP_TO_LAYER_SAVE_FLAG       = 0x10;
    /**
     * Equals the OR of the five flags above (0x01 | 0x02 | 0x04 | 0x08 | 0x10 = 0x1F). The
     * saveLayer and saveLayerAlpha overloads without a flags argument pass it.
     */
    public static final int ALL_SAVE_FLAG                 = 0x1F;
    
    /**
     * Handle returned by the native constructor call; it becomes 0 once release has run, and every
     * method here passes it on without checking it.
     */
    protected long mNativeCanvasWrapper; 
    /**
     * Keeps the bitmap given to the bitmap constructor reachable while the native canvas exists;
     * it is null for the buffer and array constructors and after release.
     */
    protected Object mBitmap;
    /**
     * Non-null only for a canvas built on an int array. release tests it to choose
     * native_deleteWithIntArray over native_delete, and it keeps the array reachable until then.
     */
    private int[] mDataArray;
    
    /**
     * Clip combine operations. clipRect and clipPath send each constant's nativeInt field to
     * native code, not its ordinal.
     */
    public enum RegionOp {
        DIFFERENCE          (0),
        INTERSECT           (1),
        UNION               (2),
        XOR                 (3),
        REVERSE_DIFFERENCE  (4),
        REPLACE             (5);
        
        public final int nativeInt;

        private RegionOp(int ni) {
            this.nativeInt = ni;
        }
    }
    
    static {
        // Runs when the class is initialized, so the native library is loaded before any native
        // method of this class can be called.
        AthenaLoader.autoLoadLibrary();
    }
    
    /**
     * A null bitmap is rejected before any native object is created, so no handle is left to free.
     */
    public AthRenderCanvas (Object bitmap) throws NullPointerException {
        if (bitmap == null)
            throw new NullPointerException("Bitmap should not be null");

        mNativeCanvasWrapper = native_new(bitmap);
        mBitmap = bitmap;
        mDataArray = null;
    }
    
    public AthRenderCanvas (long nativeBuffer, AthBufferColorType colorType, 
            int width, int height, int stride) 
                    throws IllegalArgumentException {
        // A 0 handle is refused; any other value is handed to native code without further checks.
        if (nativeBuffer == 0) 
            throw new IllegalArgumentException("Native buffer should not be 0");
        
        // Bytes per pixel for the stride check: 4 for ARGB32, 1 for ALPHA8, and 2 for any other
        // color type.
        int pixelSize = 2;
        if (colorType == AthBufferColorType.ARGB32) 
            pixelSize = 4;
        else if (colorType == AthBufferColorType.ALPHA8)
            pixelSize = 1;
        // Stride is in bytes and must cover a whole row. A 100-pixel-wide ARGB32 buffer needs a
        // stride of at least 400, and an ALPHA8 one at least 100; zero or negative sizes are
        // rejected as well.
        if (width <= 0 || height <= 0 || stride < pixelSize * width)
            throw new IllegalArgumentException("Width or height must not" +
            		" less than zero, and stride must be not too small");
        
        mNativeCanvasWrapper = native_newWithNativeBuffer(nativeBuffer, 
                colorType.nativeInt, width, height, stride);
        // Neither mBitmap nor mDataArray is set here, so release frees this canvas through
        // native_delete.
        mBitmap = null;
        mDataArray = null;
    }
    
    public AthRenderCanvas (int[] argbIntArrayBuffer, 
            int width, int height, int stride) 
                    throws NullPointerException, IllegalArgumentException {
        if (argbIntArrayBuffer == null)
            throw new NullPointerException("ArgbIntArrayBuffer should not be null");
        // Rows are measured in bytes at 4 bytes per int, so a width of 100 needs a stride of at
        // least 400.
        if (width <= 0 || height <= 0 || stride < width * 4)
            throw new IllegalArgumentException("Width or height must not" +
                    " less than zero, and stride must be not too small");
        // Length is checked in bytes against stride * height. For example, stride 400 with height
        // 50 needs at least 5000 entries.
        if ((long) argbIntArrayBuffer.length * 4 < (long) stride * height) 
            throw new IllegalArgumentException("Length of buffer must not smaller than stride * h");
        
        mNativeCanvasWrapper = native_newWithIntArrayBuffer(argbIntArrayBuffer, 
                width, height, stride);
        mBitmap = null;
        // The same array given to native code is kept here, so release can pass it back to
        // native_deleteWithIntArray and the array stays reachable while the canvas lives.
        mDataArray = argbIntArrayBuffer;
    }
    
    /**
     * Width and height are read back from the native canvas each time, not from the constructor
     * arguments.
     */
    public int getWidth() {
        return native_getWidth(mNativeCanvasWrapper);
    }
    
    public int getHeight() {
        return native_getHeight(mNativeCanvasWrapper);
    }
    
    /**
     * Saves the matrix and clip only, with flags 0x01 | 0x02 = 0x03, and returns whatever
     * native_save reports.
     */
    public int save() {
        return native_save(mNativeCanvasWrapper, MATRIX_SAVE_FLAG | CLIP_SAVE_FLAG);
    }
    
    public int save(int saveFlags) {
        return native_save(mNativeCanvasWrapper, saveFlags);
    }
    
    /**
     * Pair each save or saveLayer with one restore, or unwind several at once with restoreToCount.
     */
    public void restore() {
        native_restore(mNativeCanvasWrapper);
    }
    
    public int getSaveCount() {
        return native_getSaveCount(mNativeCanvasWrapper);
    }
    
    /**
     * Takes a count that one of the save calls returned, so callers can return to the state from
     * before that call.
     */
    public void restoreToCount(int saveCount) {
        native_restoreToCount(mNativeCanvasWrapper, saveCount);
    }
    
    /**
     * Null bounds fall back to the current clip bounds from getClipBounds, and the rect is then
     * split into four floats for the float overload.
     */
    public int saveLayer(AthRectF bounds, AthRenderPaint paint, int saveFlags) {
        if (bounds == null) {
            bounds = new AthRectF(this.getClipBounds());
        }
        return saveLayer(bounds.left, bounds.top, bounds.right, bounds.bottom, paint, saveFlags);
    }
    
    public int saveLayer(AthRectF bounds, AthRenderPaint paint) {
        return saveLayer(bounds, paint, ALL_SAVE_FLAG);
    }
    
    /**
     * Every saveLayer overload ends here. saveFlags is passed through unchecked, so any
     * combination of the flag constants is accepted.
     */
    public int saveLayer(float left, float top, float right,
                         float bottom, AthRenderPaint paint, int saveFlags) {
        // A null paint is sent as handle 0.
        return native_saveLayer(mNativeCanvasWrapper, left, top, right, bottom,
                (paint == null) ? 0 : paint.getNativePaint(), saveFlags);
    }
    
    public int saveLayer(float left, float top, float right,
                         float bottom, AthRenderPaint paint) {
        return saveLayer(left, top, right, bottom, paint, ALL_SAVE_FLAG);
    }
    
    /**
     * Get clip bounds.  
     * 
     * @return clip bounds, or an empty rect if the native bounds are unavailable
     */
    public final AthRectF getClipBounds() {
        AthRectF bounds = new AthRectF();
        final int[] rectVal = native_getClipBounds(mNativeCanvasWrapper);
        // Native code reports integer left, top, right and bottom. Anything other than a
        // four-element array leaves the freshly built rect untouched.
        if (rectVal != null && rectVal.length == 4) 
            bounds.set(rectVal[0], rectVal[1], rectVal[2], rectVal[3]);

        return bounds;
    }
    
    private static native int[] native_getClipBounds(long nativeCanvas);
    
    /**
     * As in saveLayer, null bounds mean the current clip bounds.
     */
    public int saveLayerAlpha(AthRectF bounds, int alpha, int saveFlags) {
        if (bounds == null) {
            bounds = new AthRectF(this.getClipBounds());
        }
        return saveLayerAlpha(bounds.left, bounds.top, 
                bounds.right, bounds.bottom, alpha, saveFlags);
    }
    
    public int saveLayerAlpha(AthRectF bounds, int alpha) {
        return saveLayerAlpha(bounds, alpha, ALL_SAVE_FLAG);
    }
    
    public int saveLayerAlpha(float left, float top, float right,
            float bottom, int alpha, int saveFlags) {
        // Clamps alpha into 0..255 before the native call: 300 becomes 255 and -5 becomes 0.
        alpha = Math.min(255, Math.max(0, alpha));
        return native_saveLayerAlpha(mNativeCanvasWrapper,
                left, top, right, bottom, alpha, saveFlags);
    }
    
    public int saveLayerAlpha(float left, float top, float right,
                             float bottom, int alpha) {
        return saveLayerAlpha(left, top, right, bottom, alpha, ALL_SAVE_FLAG);
    }
    
    public void translate(float dx, float dy) {
        native_translate(mNativeCanvasWrapper, dx, dy);
    }
    
    public void scale(float sx, float sy) {
        native_scale(mNativeCanvasWrapper, sx, sy);
    }
    
    /**
     * Moves the origin to (px, py), scales, then moves it back. The three calls go through the
     * overridable translate and scale methods and must keep this order.
     */
    public final void scale (float sx, float sy, float px, float py) {
        translate(px, py);
        scale(sx, sy);
        translate(-px, -py);
    }
    
    public void rotate(float degrees) {
        native_rotate(mNativeCanvasWrapper, degrees);
    }
    
    /**
     * Uses the same pivot pattern as the four-argument scale: translate to (px, py), rotate, then
     * translate back.
     */
    public final void rotate(float degrees, float px, float py) {
        translate(px, py);
        rotate(degrees);
        translate(-px, -py);
    }
    
    public void skew(float sx, float sy) {
        native_skew(mNativeCanvasWrapper, sx, sy);
    }
    
    /**
     * A null matrix is ignored without error; otherwise six float values are copied out of it and
     * concatenated in native code.
     */
    public void concat(AthMatrix matrix)
                throws NullPointerException, IllegalArgumentException {
        if (matrix != null) {
            float values[] = new float[6];
            matrix.getValues(values);
            native_concat(mNativeCanvasWrapper, values);
        }
    }
    
    public AthMatrix getMatrix() 
                throws NullPointerException, IllegalArgumentException {
        // Each call builds a new AthMatrix from the values native code returns.
        float values[] = native_getMatrix(mNativeCanvasWrapper);
        AthMatrix matrix = new AthMatrix();
        matrix.setValues(values);
        return matrix;
    }
    
    /**
     * Like concat, this does nothing for a null matrix; otherwise it sends the six values to
     * replace the current matrix.
     */
    public void setMatrix(AthMatrix matrix)
                throws NullPointerException, IllegalArgumentException {
        if (matrix != null) {
            float values[] = new float[6];
            matrix.getValues(values);
            native_setMatrix(mNativeCanvasWrapper, values);
        }
    }
    
    /**
     * Both arguments are checked before the rect is read, and the boolean comes straight from
     * native_clipRect.
     */
    public boolean clipRect(AthRectF rect, RegionOp op) 
                throws NullPointerException {
        if (rect == null || op == null)  {
            throw new NullPointerException("Rect or op must not be null");
        }
        return native_clipRect(mNativeCanvasWrapper, 
                rect.left, rect.top, rect.right, rect.bottom, 
                op.nativeInt);
    }
    
    /**
     * Integer rect edges are cast to float, so one native clip call serves both rect types.
     */
    public boolean clipRect(AthRect rect, RegionOp op) 
                throws NullPointerException {
        if (rect == null || op == null)  {
            throw new NullPointerException("Rect or op must not be null");
        }
        return native_clipRect(mNativeCanvasWrapper, 
                (float)rect.left, (float)rect.top, (float)rect.right, (float)rect.bottom, 
                op.nativeInt);
    }
    
    public boolean clipRect(float left, float top, float right,
                            float bottom, RegionOp op) throws NullPointerException {
        if (op == null)  {
            throw new NullPointerException("Op must not be null");
        }
        return native_clipRect(mNativeCanvasWrapper, left, top, right, bottom, op.nativeInt);
    }
    
    /**
     * The int arguments widen to float implicitly in the native call.
     */
    public boolean clipRect(int left, int top, int right,
            int bottom, RegionOp op) throws NullPointerException {
        if (op == null)  {
            throw new NullPointerException("Op must not be null");
        }
        return native_clipRect(mNativeCanvasWrapper, left, top, right, bottom, op.nativeInt);
    }
    
    /**
     * The path is unwrapped to its native handle, and the op's nativeInt selects the combine mode.
     */
    public boolean clipPath(AthRenderPath path, RegionOp op) throws NullPointerException {
        if (path == null || op == null)  {
            throw new NullPointerException("Path or op must not be null");
        }
        return native_clipPath(mNativeCanvasWrapper, path.getNativePath(), op.nativeInt);
    }
    
    public boolean quickReject(AthRectF rect) throws NullPointerException {
        if (rect == null)   {
            throw new NullPointerException("Rect must not be null");
        }
        return native_quickRejectRect(mNativeCanvasWrapper,
                rect.left, rect.top, rect.right, rect.bottom);
    }
    
    public boolean quickReject(AthRenderPath path) throws NullPointerException {
        if (path == null)   {
            throw new NullPointerException("Path must not be null");
        }
        return native_quickRejectPath(mNativeCanvasWrapper, path.getNativePath());
    }
    
    /**
     * Takes raw coordinates, so unlike the object overloads it needs no null check.
     */
    public boolean quickReject(float left, float top, float right, float bottom) {
        return native_quickRejectRect(mNativeCanvasWrapper,
                left, top, right, bottom);
    }
    
    /**
     * Forces alpha to 0xff and packs the components into one ARGB int: r 255, g 128, b 0 gives
     * 0xFFFF8000.
     */
    public void drawRGB(int r, int g, int b) {
        drawColor(0xff000000 | (r << 16) | (g << 8) | b);
    }
    
    /**
     * Alpha goes into the top byte: a 0x80, r 0, g 0, b 255 gives 0x800000FF.
     */
    public void drawARGB(int a, int r, int g, int b) {
        drawColor((a << 24) | (r << 16) | (g << 8) | b);
    }
    
    /**
     * Blends with SRC_OVER when no mode is given.
     */
    public void drawColor(int color) {
        native_drawColor(mNativeCanvasWrapper, color, AthXfermode.SRC_OVER.nativeInt);
    }
    
    /**
     * mode is read without a null check, so a null mode throws NullPointerException here.
     */
    public void drawColor(int color, AthXfermode mode) {
        native_drawColor(mNativeCanvasWrapper, color, mode.nativeInt);
    }
    
    /**
     * paint is dereferenced for its native handle, so a null paint throws NullPointerException
     * here, as it does in drawPoint and drawLine.
     */
    public void drawPaint(AthRenderPaint paint){
        native_drawPaint(mNativeCanvasWrapper, paint.getNativePaint());
    }
    
    public void drawPoint(float x, float y, AthRenderPaint paint){
        native_drawPoint(mNativeCanvasWrapper, x, y, paint.getNativePaint());
    }
    
    public void drawLine(float x0, float y0, float x1, float y1, AthRenderPaint paint){
        native_drawLine(mNativeCanvasWrapper, x0, y0, x1, y1, paint.getNativePaint());
    }
    
    public void drawRect(AthRectF rect, AthRenderPaint paint) throws NullPointerException {
        if (rect == null || paint == null) 
            throw new NullPointerException("Rect and paint must not be null");
       
        native_drawRect(mNativeCanvasWrapper, rect.left, rect.top, 
                rect.right, rect.bottom, paint.getNativePaint());
    }
    
    /**
     * Checks the same arguments as the AthRectF overload, then forwards the integer edges, widened
     * to float, to the four-float overload.
     */
    public void drawRect(AthRect rect, AthRenderPaint paint) throws NullPointerException {
        if (rect == null || paint == null) 
            throw new NullPointerException("Rect and paint must not be null");
        
        drawRect(rect.left, rect.top, rect.right, rect.bottom, paint);
    }
    
    /**
     * Has no null check, so a null paint fails with NullPointerException at getNativePaint.
     */
    public void drawRect(float left, float top, float right, float bottom, AthRenderPaint paint) {  
        native_drawRect(mNativeCanvasWrapper, left, top, right, bottom, paint.getNativePaint());
    }
    
    /**
     * Checks oval and paint, then delegates to the float overload, which checks paint again.
     */
    public void drawOval(AthRectF oval, AthRenderPaint paint) throws NullPointerException{
        if (oval == null || paint == null) {
            throw new NullPointerException("Rect and paint must not be null");
        }
        drawOval(oval.left, oval.top, oval.right, oval.bottom, paint);
    }
    
    public void drawOval(float left, float top, float right, float bottom, AthRenderPaint paint) 
                            throws NullPointerException {
        if (paint == null) {
            throw new NullPointerException("Paint must not be null");
        }
        native_drawOval(mNativeCanvasWrapper, left, top, right, bottom, paint.getNativePaint()) ;
    }
    
    public void drawCircle(float cx, float cy, float radius, AthRenderPaint paint) 
                    throws NullPointerException{
        if (paint == null) {
            throw new NullPointerException("Paint must not be null");
        }
        native_drawCircle(mNativeCanvasWrapper, cx, cy, radius, paint.getNativePaint());
    }
    
    /**
     * Forwards the oval's edges, the two angles and useCenter unchanged to the float overload.
     */
    public void drawArc(AthRectF oval, float startAngle, float sweepAngle, 
                        boolean useCenter, AthRenderPaint paint) throws NullPointerException{
        if (oval == null || paint == null) {
            throw new NullPointerException("Paint and oval must not be null");
        }
       
        drawArc(oval.left, oval.top, oval.right, 
                oval.bottom, startAngle, sweepAngle, useCenter, paint);
        
    }
    
    /**
     * paint is checked here as well because callers can reach this overload directly, not only
     * through the AthRectF version.
     */
    public void drawArc(float left, float top, float right, float bottom, float startAngle, 
                            float sweepAngle, boolean useCenter, AthRenderPaint paint) throws NullPointerException{
        if (paint == null) {
            throw new NullPointerException("Paint must not be null");
        }
        native_drawArc(mNativeCanvasWrapper, left, top, right, bottom, startAngle, sweepAngle, 
                useCenter, paint.getNativePaint());
    }
    
    public void drawRoundRect(AthRectF rect, float rx, float ry, AthRenderPaint paint) 
            throws NullPointerException{
        if (rect == null || paint == null) {
            throw new NullPointerException("Rect and paint must not be null");
        }
        drawRoundRect(rect.left, rect.top, rect.right, 
                rect.bottom, rx, ry, paint);
       
    }
    
    public void drawRoundRect(float left, float top, float right, float bottom, float rx, 
            float ry, AthRenderPaint paint) throws NullPointerException{
        if (paint == null) {
            throw new NullPointerException("Paint must not be null");
        }
        native_drawRoundRect(mNativeCanvasWrapper, left, top, right, bottom, rx, 
                ry, paint.getNativePaint());
        
    }
    
    public void drawPath(AthRenderPath path, AthRenderPaint paint) throws NullPointerException{
        if (path == null || paint == null) {
            throw new NullPointerException("Path or paint must not be null");
        }
        native_drawPath(mNativeCanvasWrapper, path.getNativePath(), paint.getNativePaint());
    }
    
    /**
     * Only the image is required; a null paint becomes handle 0.
     */
    public void drawImage(AthRenderImage image, float x, float y, AthRenderPaint paint) 
                throws NullPointerException {
        if (image == null) 
            throw new NullPointerException("Path must not be null");
        
        native_drawImage(mNativeCanvasWrapper, image.getNativeImage(), 
                x, y, (paint == null) ? 
                        0 : paint.getNativePaint());
    }
    
    /**
     * The destination is required. A null src selects native_drawImageDstRect, which takes no
     * source rect; otherwise both rects go to native_drawImageSrcDstRect.
     */
    public void drawImage(AthRenderImage image, AthRect src, AthRectF dst, AthRenderPaint paint) 
            throws NullPointerException {
        if (image == null || dst == null) 
            throw new NullPointerException("Image and dest rect must not be null");
        
        // The optional paint is resolved once and then used by both branches.
        final long nativePaint = (paint == null) ? 0 : paint.getNativePaint();
        if (src == null)  {
            native_drawImageDstRect(mNativeCanvasWrapper, image.getNativeImage(), 
                    dst.left, dst.top, dst.right, dst.bottom, 
                    nativePaint);
        } else {
            native_drawImageSrcDstRect(mNativeCanvasWrapper, image.getNativeImage(), 
                    src.left, src.top, src.right, src.bottom, 
                    dst.left, dst.top, dst.right, dst.bottom, 
                    nativePaint);
        }
    }
    
    /**
     * Branches the same way as the AthRectF overload, with the integer destination edges widened
     * to float.
     */
    public void drawImage(AthRenderImage image, AthRect src, AthRect dst, AthRenderPaint paint) 
            throws NullPointerException {
        if (image == null || dst == null) 
            throw new NullPointerException("Image and dest rect must not be null");
        
        final long nativePaint = (paint == null) ? 0 : paint.getNativePaint();
        if (src == null)  {
            native_drawImageDstRect(mNativeCanvasWrapper, image.getNativeImage(), 
                    dst.left, dst.top, dst.right, dst.bottom, 
                    nativePaint);
        } else {
            native_drawImageSrcDstRect(mNativeCanvasWrapper, image.getNativeImage(), 
                    src.left, src.top, src.right, src.bottom, 
                    dst.left, dst.top, dst.right, dst.bottom, 
                    nativePaint);
        }
    }
    
    /**
     * A null matrix draws the image at the origin through native_drawImage; otherwise six matrix
     * values go to nativeDrawImageMatrix.
     */
    public void drawImage(AthRenderImage image, AthMatrix matrix, AthRenderPaint paint) 
            throws NullPointerException {
        if (image == null) 
            throw new NullPointerException("Image and dest rect must not be null");
        
        // Handle 0 is the fallback for a null paint in both branches.
        final long nativePaint = 0;
        if (matrix == null)  {
            native_drawImage(mNativeCanvasWrapper, image.getNativeImage(), 
                    0, 0, paint != null 
                    ? paint.getNativePaint() : nativePaint);
        } else {
            float values[] = new float[6];
            matrix.getValues(values);
            nativeDrawImageMatrix(mNativeCanvasWrapper, image.getNativeImage(), values,
                    paint != null ? paint.getNativePaint() : nativePaint);
        }
    }
    
    /**
     * image, center and dst are all required. center's integer edges and dst's edges go together
     * to native_drawImageNine.
     */
    public void drawImageNine(AthRenderImage image, AthRect center, AthRectF dst,
            AthRenderPaint paint) throws NullPointerException {
        if (image == null || dst == null || center == null) 
            throw new NullPointerException("Image and dest rect must not be null");
        
        final long nativePaint = (paint == null) ? 0 : paint.getNativePaint();
        native_drawImageNine(mNativeCanvasWrapper, image.getNativeImage(),
                center.left, center.top, center.right, center.bottom,
                dst.left, dst.top, dst.right, dst.bottom, 
                nativePaint);
    }
    
    /**
     * After the null checks, the paint must report isFontValid before any native call is made, or
     * IllegalStateException is thrown.
     */
    public void drawText(AthRenderText text, float x, float y, AthRenderPaint paint) 
            throws NullPointerException, IllegalStateException {
        if (text == null || paint == null) {
            throw new NullPointerException("Text and paint must not be null");
        }
       
        if (!paint.isFontValid()) {
            throw new IllegalStateException("Paint must with valid font");
        }
        native_drawText(mNativeCanvasWrapper, text.getNativeText(), x, y, paint.getNativePaint());
    }
    
    /**
     * Can be called more than once: after the first call the handle is 0, and later calls only
     * clear mBitmap again.
     */
    public void release() {
        if (mNativeCanvasWrapper != 0) {
            // A canvas built on an int array is deleted through native_deleteWithIntArray with its
            // array; every other canvas uses native_delete.
            if (mDataArray != null) {
                native_deleteWithIntArray(mNativeCanvasWrapper, mDataArray);
                mDataArray = null;
            } else {
                native_delete(mNativeCanvasWrapper);
            }
            // Zeroing the handle stops a later release or finalize from deleting the native canvas
            // a second time.
            mNativeCanvasWrapper = 0;
        }
        mBitmap = null;
    }
    
    /**
     * Frees the native canvas if release was never called. Any Throwable from Object.finalize is
     * ignored.
     */
    @Override
    protected void finalize() {
        release();
        try {
            super.finalize();
        } catch (Throwable t) {
            
        }
    } 
    
    /**
     * Returns 0 after release.
     */
    public long getNativeCanvasWrapper() {
        return mNativeCanvasWrapper;
    }
    
    private static native long native_new (Object bitmap); 
    
    private static native long native_newWithNativeBuffer (long dstPixels,
            int dstColorType, int width, int height, int dstRowBytes);
    
    private static native long native_newWithIntArrayBuffer(int[] argbIntArrayBuffer,
            int width, int height, int stride);

    private static native int native_getWidth(long nativeCanvas);
    
    private static native int native_getHeight(long nativeCanvas);
    
    /// Canvas save stack operations.
    private static native int native_save (long nativeCanvas, int saveFlags);
    
    private static native void native_restore(long nativeCanvas);
    
    private static native int native_getSaveCount (long nativeCanvas);
    
    private static native void native_restoreToCount(long nativeCanvas, int saveCount);
    
    private static native int native_saveLayer (long nativeCanvas, 
            float left, float top, float right,  float bottom, 
            long nativePaint, int saveFlags);
    
    private static native int native_saveLayerAlpha (long nativeCanvas, 
            float left, float top, float right,  float bottom, int alpha, int saveFlags);

    /// Canvas modify matrix operations. 
    private static native void native_translate(long nativeCanvas, float dx, float dy);

    private static native void native_scale(long nativeCanvas, float sx, float sy);
    
    private static native void native_rotate(long nativeCanvas, float degrees);
    
    private static native void native_skew(long nativeCanvas, float sx, float sy);
    
    private static native void native_concat(long nativeCanvas, float[] matrix);
    
    private static native void native_setMatrix(long nativeCanvas, float[] matrix);
    
    private static native float[] native_getMatrix (long nativeCanvas);
    
    /// Clip path or rect to canvas
    private static native boolean native_clipRect(long nativeCanvas, float left, float top,
            float right, float bottom, int op);
    
    private static native boolean native_clipPath(long nativeCanvas, long nativePath, int op);
    
    private static native boolean native_quickRejectRect(long nativeCanvas, 
            float left, float top, float right, float bottom);
    
    private static native boolean native_quickRejectPath(long nativeCanvas, long nativePath);
    
    /// Canvas draw operations
    private static native void native_drawColor(long nativeCanvas, int color, int mode);
    
    private static native void native_drawPaint(long nativeCanvas, long nativePaint);
    
    private static native void native_drawPoint(long nativeCanvas, float x, float y, long nativePaint);

    private static native void native_drawLine(long nativeCanvas, 
                float x0, float y0, float x1, float y1, long nativePaint);

    private static native void native_drawRect (long nativeCanvas, float left, float top,
                float right, float bottom, long nativePaint);
    
    private static native void native_drawCircle(long nativeCanvas, float cx, float cy, float radius, long nativePaint);
    
    private static native void native_drawOval(long nativeCanvas, float left, float top, float right, float bottom, long nativePaint);
    
    private static native void native_drawArc(long nativeCanvas, float left, float top, float right, float bottom, float startAngle, 
            float sweepAngle, boolean useCenter,  long nativePaint);
    
    private static native void native_drawRoundRect(long nativeCanvas, float left, float top, float right, float bottom, float rx, 
            float ry, long nativePaint);
    
    private static native void native_drawPath(long nativeCanvas, long nativePath, long nativePaint);
                
    private static native void native_drawImage (long nativeCanvas, long nativeImage,
            float left, float top,  long nativePaint);
    
    private static native void native_drawImageDstRect (long nativeCanvas, long nativeImage,
            float dstLeft, float dstTop, float dstRight, float dstBottom, long nativePaint);
    
    private static native void native_drawImageSrcDstRect (long nativeCanvas, long nativeImage,
            float srcLeft, float srcTop, float srcRight, float srcBottom, 
            float dstLeft, float dstTop, float dstRight, float dstBottom, long nativePaint);
    
    private static native void nativeDrawImageMatrix (long nativeCanvas, long nativeImage,
            float[] matrix, long nativePaint);
    
    private static native void native_drawImageNine (long nativeCanvas, long nativeImage,
            float centerLeft, float centerTop, float centerRight, float centerBottom, 
            float dstLeft, float dstTop, float dstRight, float dstBottom, long nativePaint);
    
    private static native void native_drawText(long nativeCanvas, long nativeText, 
            float x, float y, long nativePaint);
    
    private static native void native_delete(long nativeCanvas);
    
    private static native void native_deleteWithIntArray(long nativeCanvas, int[] data);
    
}
