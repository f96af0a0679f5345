/*
 * Plain value types shared by the rendering code: a pixel blend mode and a buffer color format,
 * each carrying the integer handed to native code, plus a six-entry affine matrix and integer and
 * float rectangles. The matrix and rectangle types are mutable and expose public fields. Their
 * copy constructors and set(other) methods copy field by field, and a null argument resets the
 * target to its default (identity matrix or all-zero rectangle) instead of throwing. The float
 * rectangle can also be built from, or compared with, the integer one.
 */
package com.bravadex.athena.render;

/**
 * 渲染模块共用数据类的数据结构定义.
 */
public class AthRenderShared {
    /**
     * 像素混合模式
     */
    public enum AthXfermode {
        CLEAR(0),
        SRC(1),
        DST(2),
        SRC_OVER(3),
        DST_OVER(4),
        SRC_IN(5),
        DST_IN(6),
        SRC_OUT(7),
        DST_OUT(8),
        SRC_ATOP(9),
        DST_ATOP(10),
        XOR(11),
        DARKEN(16),
        LIGHTEN(17),
        MULTIPLY(13),
        SCREEN(14),
        ADD(12),
        OVERLAY(15);

        /**
         * Value passed to native code; it does not follow declaration order (ADD is 12 but is
         * declared after MULTIPLY at 13), so read this field rather than ordinal().
         */
        public final int nativeInt;

        private AthXfermode(int nativeInt) {
            this.nativeInt = nativeInt;
        }
    }

    /**
     * Buffer色彩模型、格式
     */
    public enum AthBufferColorType {
        ARGB32(0),

        ARGB16_4444(1),

        RGB16_565(2),

        ALPHA8(3);

        /**
         * Native value for this format; for the four constants shown it happens to match
         * ordinal(), but only this field is the native value.
         */
        public final int nativeInt;

        private AthBufferColorType(int nativeInt) {
            this.nativeInt = nativeInt;
        }
    }

    /**
     * 三维矩(数组的简单包装)
     */
    public static class AthMatrix {
        /**
         * Six affine-matrix entries; a new matrix starts as identity, with scale 1 and skew and
         * translate 0.
         */
        public float scaleX, scaleY;
        public float skewX, skewY;
        public float translateX, translateY;

        public AthMatrix() {
            setDefault();
        }

        public AthMatrix(float sx, float kx, float ky, float sy, float tx, float ty) {
            this.set(sx, kx, ky, sy, tx, ty);
        }

        public AthMatrix(AthMatrix mat) {
            this.set(mat);
        }

        public void setDefault() {
            scaleX = scaleY = 1.0f;
            skewX = skewY = 0.0f;
            translateX = translateY = 0.0f;
        }

        /**
         * Uses exact float comparison, so a scaleX of 0.99999f returns false, while -0.0f counts
         * as equal to 0.0f.
         */
        public boolean isDefault() {
            return ((scaleX == 1.0f) && (scaleY == 1.0f)
                    && (skewX == 0.0f) && (skewY == 0.0f)
                    && (translateX == 0.0f) && (translateY == 0.0f));
        }

        /**
         * Compares all six fields exactly; the argument must be non-null because it is
         * dereferenced without a check.
         */
        public boolean isEqualTo(AthMatrix mat) {
            return ((scaleX == mat.scaleX) && (scaleY == mat.scaleY)
                    && (skewX == mat.skewX) && (skewY == mat.skewY)
                    && (translateX == mat.translateX) && (translateY == mat.translateY));
        }

        /**
         * Argument order follows the getValues array layout, so kx lands in skewY and ky in skewX;
         * set(1, 2, 3, 4, 5, 6) gives skewY 2 and skewX 3.
         */
        public void set(float sx, float kx, float ky, float sy, float tx, float ty) {
            scaleX = sx;
            skewY = kx;
            skewX = ky;
            scaleY = sy;
            translateX = tx;
            translateY = ty;
        }

        /**
         * A null source resets this matrix to identity rather than keeping its old values.
         */
        public void set(AthMatrix mat) {
            if (mat == null) {
                this.setDefault();
                return;
            }

            scaleX = mat.scaleX;
            skewY = mat.skewY;
            skewX = mat.skewX;
            scaleY = mat.scaleY;
            translateX = mat.translateX;
            translateY = mat.translateY;
        }

        /**
         * Copy the 6 matrix values into the specified array, in the specified order.
         *
         * @param values
         *            The array to write the matrix values into. It should be at
         *            least 6 elements long.
         * @throws NullPointerException
         *             if values is null
         * @throws IllegalArgumentException
         *             if values.length < 6
         */
        public void getValues(float[] values) throws NullPointerException, IllegalArgumentException {
            if (null == values) {
                throw new NullPointerException("values should not be null");
            }
            if (values.length < 6) {
                throw new IllegalArgumentException("Length of values must not smaller than 6");
            }

            // Layout is scaleX, skewY, skewX, scaleY, translateX, translateY, the same order
            // set(float...) takes; elements past index 5 are left untouched.
            values[0] = scaleX;
            values[1] = skewY;
            values[2] = skewX;
            values[3] = scaleY;
            values[4] = translateX;
            values[5] = translateY;
        }

        /**
         * Copy the 6 values from the array into this matrix.
         *
         * @param values
         *            The array of float values to copy into the matrix. It should
         *            be at least 6 elements long.
         * @throws NullPointerException
         *             if values is null
         * @throws IllegalArgumentException
         *             if values.length < 6
         */
        public void setValues(float[] values) throws NullPointerException, IllegalArgumentException {
            if (null == values) {
                throw new NullPointerException("values should not be null");
            }
            if (values.length < 6) {
                throw new IllegalArgumentException("Length of values must not smaller than 6");
            }

            // Reads in the same order that getValues writes, so getValues followed by setValues
            // round-trips every field; extra elements are ignored.
            scaleX = values[0];
            skewY = values[1];
            skewX = values[2];
            scaleY = values[3];
            translateX = values[4];
            translateY = values[5];
        }
    }

    /**
     * 整型矩形
     */
    public static class AthRect {
        public int left;
        public int top;
        public int right;
        public int bottom;

        public AthRect() {
            this.setEmpty();
        }

        public AthRect(int lft, int tp, int rt, int bt) {
            this.set(lft, tp, rt, bt);
        }

        public AthRect(AthRect r) {
            this.set(r);
        }

        /**
         * Tests all four edges against zero, the state that setEmpty and a null set leave; a
         * degenerate rectangle such as (5,5,5,5) still returns false.
         */
        public boolean isAllZero() {
            return (left == 0) && (top == 0) && (bottom == 0) && (right == 0);
        }

        public void setEmpty() {
            bottom = top = right = left = 0;
        }

        /**
         * No normalisation is done, so if right is less than left the result is negative (left 10,
         * right 4 gives -6); height behaves the same way.
         */
        public int width() {
            return (right - left);
        }

        public int height() {
            return (bottom - top);
        }

        public boolean isEqualTo(AthRect r) {
            return ((left == r.left) && (right == r.right)
                    && (top == r.top) && (bottom == r.bottom));
        }

        public void set(int lft, int tp, int rt, int bt) {
            left = lft;
            top = tp;
            right = rt;
            bottom = bt;
        }

        public void set(AthRect r) {
            if (r == null) {
                this.setEmpty();
                return;
            }

            left = r.left;
            top = r.top;
            right = r.right;
            bottom = r.bottom;
        }
    }

    /**
     * 浮点型矩形(类似RectF)
     */
    public static class AthRectF {
        public float left, top, right, bottom;

        public AthRectF() {
            setEmpty();
        }

        public AthRectF(float left, float top, float right, float bottom) {
            this.set(left, top, right, bottom);
        }

        public AthRectF(AthRectF rect) {
            this.set(rect);
        }

        /**
         * Widens each int edge to float; a null source gives the all-zero rectangle.
         */
        public AthRectF(AthRect rect) {
            this.set(rect);
        }

        public boolean isAllZero() {
            return (left == 0.0f) && (top == 0.0f) && (bottom == 0.0f) && (right == 0.0f);
        }

        public float width() {
            return (right - left);
        }

        public float height() {
            return (bottom - top);
        }

        /**
         * Casts each float edge to int, truncating toward zero, before comparing, so a left of
         * 3.9f matches 3 and -0.5f matches 0.
         */
        public boolean isEqualTo(AthRect r) {
            return (((int) left == r.left) && ((int) right == r.right)
                    && ((int) top == r.top) && ((int) bottom == r.bottom));
        }

        public boolean isEqualTo(AthRectF r) {
            return ((left == r.left) && (right == r.right)
                    && (top == r.top) && (bottom == r.bottom));
        }

        public void setEmpty() {
            bottom = top = right = left = 0.0f;
        }

        public void set(float lft, float tp, float rt, float bt) {
            left = lft;
            top = tp;
            right = rt;
            bottom = bt;
        }

        public void set(AthRectF r) {
            if (r == null) {
                this.setEmpty();
                return;
            }

            left = r.left;
            top = r.top;
            right = r.right;
            bottom = r.bottom;
        }

        public void set(AthRect r) {
            if (r == null) {
                this.setEmpty();
                return;
            }

            left = r.left;
            top = r.top;
            right = r.right;
            bottom = r.bottom;
        }
    }
}
