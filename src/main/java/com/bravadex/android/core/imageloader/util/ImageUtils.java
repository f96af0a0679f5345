/*
 * Helpers for image loading: a size check against the device's largest texture, found once through
 * EGL and then cached, and a pair of base64 helpers. extractBase64DataUri pulls the payload out of
 * a data URI, and decodeBase64Stream turns such a payload into an in-memory stream.
 */
package com.bravadex.android.core.imageloader.util;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.bravadex.android.core.imageloader.DebugConfig;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

public final class ImageUtils {

    /**
     * Cached result of getMaxTextureSize; -1 means not yet queried, and any positive value is
     * returned without touching EGL again.
     */
    private static int maxTextureSize = -1;

    /**
     * 判断是否超过设备Texture最大值
     */
    public static boolean exceedsMaxTextureSize(int width, int height) {
        int maxSize = getMaxTextureSize();
        // The check uses >=, so a side exactly equal to the limit also counts as too large; with a
        // 4096 limit, 4096x100 returns true.
        return width >= maxSize || height >= maxSize;
    }

    private static int getMaxTextureSize() {
        if (maxTextureSize > 0) {
            return maxTextureSize;
        }
        int maximumTextureSize = 0;
        // query the largest pbuffer width over all EGL configs
        try {
            EGL10 egl = (EGL10) EGLContext.getEGL();
            EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);

            int[] version = new int[2];
            egl.eglInitialize(display, version);

            int[] totalConfigurations = new int[1];
            // The first call passes a null array only to learn how many configs exist, so the
            // second call can size the array and fill it.
            egl.eglGetConfigs(display, null, 0, totalConfigurations);

            EGLConfig[] configurationsList = new EGLConfig[totalConfigurations[0]];
            egl.eglGetConfigs(display, configurationsList, totalConfigurations[0], totalConfigurations);

            int[] textureSize = new int[1];

            for (int i = 0; i < totalConfigurations[0]; i++) {
                // The largest pbuffer width over all configs is kept as the texture limit.
                egl.eglGetConfigAttrib(display, configurationsList[i], EGL10.EGL_MAX_PBUFFER_WIDTH, textureSize);
                if (maximumTextureSize < textureSize[0]) {
                    maximumTextureSize = textureSize[0];
                }
            }

            egl.eglTerminate(display);
        } catch (Exception | LinkageError e) {
            // No EGL (a host without the native GL library, or whose EGL classes fail to load)
            // counts as a failed query.
            e.printStackTrace();
            if (DebugConfig.DEBUG) {
                Log.e("ImageUtils", "getEGLMaxTextureSize error");
            }
        }
        // A failed or empty query leaves 0, which becomes the 2048 floor, and that value is cached
        // too, so the query is never retried; a query yielding 4096 gives 4096.
        maxTextureSize = Math.max(maximumTextureSize, 2048);

        if (DebugConfig.DEBUG) {
            Log.i("ImageUtils", "maximumTextureSize= " + maximumTextureSize + ", return Size= " + maxTextureSize);
        }
        return maxTextureSize;
    }

    /**
     * 将base64字串转换为InputStream
     */
    public static InputStream decodeBase64Stream(String base64Content) {
        // Null or empty input returns null, and a decode failure is caught and also returns null,
        // so callers must null-check the result.
        if (TextUtils.isEmpty(base64Content)) {
            return null;
        }
        try {
            byte[] buffer = Base64.decode(base64Content, Base64.DEFAULT);
            int length = buffer.length;
            for (int i = 0; i < length; ++i) {
                if (buffer[i] < 0) {
                    buffer[i] += 256;
                }
            }
            return new ByteArrayInputStream(buffer);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 从图片数据url中取出base64编码部分,不符合格式的返回null
     */
    public static String extractBase64DataUri(String url) {
        // url must be non-null. Example: "data:image/png;base64,AAAA" yields "AAAA".
        if (url.startsWith("data:image/")) {
            // matches() needs the whole string to fit, and '.' does not match line breaks, so a
            // payload containing newlines returns null.
            Pattern compile = Pattern.compile("^data:image/.+;base64,(.+)");
            Matcher matcher = compile.matcher(url);
            if (matcher.matches()) {
                String group = matcher.group(1);// 使用()的表示在括号内的字符串，如果有多个匹配的还可以分段
                return group;
            }
        }
        return null;
    }
}
