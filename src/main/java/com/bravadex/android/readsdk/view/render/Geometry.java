package com.bravadex.android.readsdk.view.render;

/**
 * The size of the GL surface the pages are drawn on, kept by the renderer.
 */
public final class Geometry {

    public static int screenWidth;
    public static int screenHeight;

    private Geometry() {
    }

    /**
     * Converts a rectangle in view pixels to the four corners of a triangle strip in GL
     * coordinates: left-top, left-bottom, right-top, right-bottom.
     */
    static float[] toGl(float left, float top, float right, float bottom, float viewWidth, float viewHeight) {
        float w = viewWidth > 0 ? viewWidth : 1f;
        float h = viewHeight > 0 ? viewHeight : 1f;
        float l = left / w * 2f - 1f;
        float r = right / w * 2f - 1f;
        float t = 1f - top / h * 2f;
        float b = 1f - bottom / h * 2f;
        return new float[]{l, t, l, b, r, t, r, b};
    }
}
