/*
 * Builds two GL ES 2 programs and draws with them; the program ids are kept in static fields for
 * the current context. init must run on the GL thread before anything is drawn, and while a
 * program id is 0 the matching draw method does nothing. Each draw looks up its uniforms and
 * attributes by name and copies its vertex arrays into new direct buffers. It then draws a
 * four-vertex triangle strip, so positions and texture coordinates must come in strip order:
 * left-top, left-bottom, right-top, right-bottom. Both fragment shaders output premultiplied
 * colour to suit the blend function set in init.
 */
package com.bravadex.android.readsdk.view.render;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * The two GL ES 2 programs the page layer draws with: a textured quad with an alpha, and a quad
 * with a colour on each corner. Built on the GL thread when the surface is created.
 */
final class Shaders {

    /**
     * Positions arrive already in clip space (-1..1) from Geometry.toGl, so no matrix is applied.
     */
    private static final String TEXTURE_VERTEX = "attribute vec2 aPos;\n"
            + "attribute vec2 aTex;\n"
            + "varying vec2 vTex;\n"
            + "void main() {\n"
            + "  vTex = aTex;\n"
            + "  gl_Position = vec4(aPos, 0.0, 1.0);\n"
            + "}\n";
    /**
     * Multiplying the whole sample, alpha included, fades a premultiplied texel evenly; uAlpha 0.5
     * halves both its colour and its coverage.
     */
    private static final String TEXTURE_FRAGMENT = "precision mediump float;\n"
            + "uniform sampler2D uTex;\n"
            + "uniform float uAlpha;\n"
            + "varying vec2 vTex;\n"
            + "void main() {\n"
            + "  gl_FragColor = texture2D(uTex, vTex) * uAlpha;\n"
            + "}\n";
    private static final String COLOR_VERTEX = "attribute vec2 aPos;\n"
            + "attribute vec4 aColor;\n"
            + "varying vec4 vColor;\n"
            + "void main() {\n"
            + "  vColor = aColor;\n"
            + "  gl_Position = vec4(aPos, 0.0, 1.0);\n"
            + "}\n";
    /**
     * The colour is premultiplied here because QuadBuffers passes straight colour; red at alpha
     * 0.5 becomes (0.5, 0, 0, 0.5).
     */
    private static final String COLOR_FRAGMENT = "precision mediump float;\n"
            + "varying vec4 vColor;\n"
            + "void main() {\n"
            + "  gl_FragColor = vec4(vColor.rgb * vColor.a, vColor.a);\n"
            + "}\n";

    /**
     * Zero means not built; the ids belong to the context in which init last ran.
     */
    private static int textureProgram;
    private static int colorProgram;

    private Shaders() {
    }

    /**
     * Builds both programs for the current GL context and sets premultiplied alpha blending.
     */
    static void init() {
        textureProgram = link(TEXTURE_VERTEX, TEXTURE_FRAGMENT);
        colorProgram = link(COLOR_VERTEX, COLOR_FRAGMENT);
        GLES20.glEnable(GLES20.GL_BLEND);
        // With premultiplied colour, this blend gives dest = src + dest × (1 − srcAlpha).
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
    }

    static boolean isReady() {
        return textureProgram != 0 && colorProgram != 0;
    }

    static int createTexture() {
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, ids[0]);
        // Linear filtering without mipmaps, together with CLAMP_TO_EDGE, lets ES 2 sample textures
        // whose sides are not powers of two, such as page bitmaps.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        return ids[0];
    }

    static void drawTexture(int texture, float[] position, float[] texCoords, float alpha) {
        // A texture id of 0 means the caller's slot or sprite has no texture yet.
        if (textureProgram == 0 || texture == 0) {
            return;
        }
        GLES20.glUseProgram(textureProgram);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        // Sampler unit 0 matches the glActiveTexture call above.
        GLES20.glUniform1i(GLES20.glGetUniformLocation(textureProgram, "uTex"), 0);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(textureProgram, "uAlpha"), alpha);
        int pos = GLES20.glGetAttribLocation(textureProgram, "aPos");
        int tex = GLES20.glGetAttribLocation(textureProgram, "aTex");
        GLES20.glEnableVertexAttribArray(pos);
        GLES20.glVertexAttribPointer(pos, 2, GLES20.GL_FLOAT, false, 0, buffer(position));
        GLES20.glEnableVertexAttribArray(tex);
        GLES20.glVertexAttribPointer(tex, 2, GLES20.GL_FLOAT, false, 0, buffer(texCoords));
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        // The arrays are disabled after each draw, so the next draw with either program starts
        // with only the arrays it enables itself.
        GLES20.glDisableVertexAttribArray(pos);
        GLES20.glDisableVertexAttribArray(tex);
    }

    static void drawColors(float[] position, float[] colors) {
        if (colorProgram == 0) {
            return;
        }
        GLES20.glUseProgram(colorProgram);
        int pos = GLES20.glGetAttribLocation(colorProgram, "aPos");
        int color = GLES20.glGetAttribLocation(colorProgram, "aColor");
        GLES20.glEnableVertexAttribArray(pos);
        GLES20.glVertexAttribPointer(pos, 2, GLES20.GL_FLOAT, false, 0, buffer(position));
        GLES20.glEnableVertexAttribArray(color);
        GLES20.glVertexAttribPointer(color, 4, GLES20.GL_FLOAT, false, 0, buffer(colors));
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(pos);
        GLES20.glDisableVertexAttribArray(color);
    }

    private static FloatBuffer buffer(float[] values) {
        // Client-side vertex data is read from a direct buffer in native byte order, at 4 bytes
        // per float; position(0) rewinds after put so GL reads from the start.
        FloatBuffer b = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        b.put(values).position(0);
        return b;
    }

    private static int link(String vertex, String fragment) {
        // The returned id is stored as-is; if it is 0, isReady stays false and the draw methods do
        // nothing.
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, compile(GLES20.GL_VERTEX_SHADER, vertex));
        GLES20.glAttachShader(program, compile(GLES20.GL_FRAGMENT_SHADER, fragment));
        GLES20.glLinkProgram(program);
        return program;
    }

    private static int compile(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }
}
