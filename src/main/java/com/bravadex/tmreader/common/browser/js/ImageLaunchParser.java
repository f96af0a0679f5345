/*
 * Turns the JSON string a web page sends to open the image viewer into LaunchParams, or null when
 * the request cannot be used. parseLaunchParams checks the request type and converts each entry of
 * "imgs" through parseImageInfo. It then clamps the start index to the kept images and converts
 * the optional "position" box from dip to window pixels, using the web view's offset. Any
 * rejection, including an exception thrown anywhere while parsing, ends in null rather than partly
 * filled params.
 */
package com.bravadex.tmreader.common.browser.js;

import android.graphics.Rect;
import android.text.TextUtils;

import com.bravadex.android.utils.CommonUtils;
import com.bravadex.tmreader.app.MelneTroApplication;
import com.bravadex.tmreader.common.browser.BrowserView;
import com.bravadex.tmreader.ui.image.browser.ImageItem;
import com.bravadex.tmreader.ui.image.browser.LaunchParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 图片浏览-参数解析器
 */
public class ImageLaunchParser {

    /**
     * Returns null for empty input, a "type" other than "1", a missing or empty "imgs" array, no
     * usable image entries, or any exception. webView may be null, in which case the source rect
     * is not shifted vertically.
     */
    public static LaunchParams parseLaunchParams(final String urlParams, final BrowserView webView) {
        if (TextUtils.isEmpty(urlParams)) {
            return null;
        }
        try {
            JSONObject javaScriptParams = new JSONObject(urlParams);

            String type = javaScriptParams.optString("type");
            if (!TextUtils.equals(type, "1")) {
                return null;
            }

            JSONArray jsonArray = javaScriptParams.optJSONArray("imgs");
            if (jsonArray == null) {
                return null;
            }

            int imageCount = jsonArray.length();
            if (imageCount <= 0) {
                return null;
            }

            LaunchParams launchParams = new LaunchParams();

            List<ImageItem> imageList = new ArrayList<>();
            for (int i = 0; i < imageCount; i++) {
                // getJSONObject throws when an entry is not an object, and the catch below then
                // discards the whole request, not just that entry.
                JSONObject imageInfo = jsonArray.getJSONObject(i);
                ImageItem item = parseImageInfo(imageInfo);
                if (item != null) {
                    imageList.add(item);
                }
            }

            if (imageList.isEmpty()) {
                return null;
            }

            // The index counts positions in the filtered list, not in the original "imgs" array,
            // and a missing index reads as 0. It is clamped: with 3 kept images, 7 becomes 2 and
            // -1 becomes 0.
            int index = javaScriptParams.optInt("index");
            int imageListSize = imageList.size();
            if (index < 0) {
                index = 0;
            } else if (index >= imageListSize) {
                index = imageListSize - 1;
            }

            JSONObject javaScriptBounds = javaScriptParams.optJSONObject("position");
            if (javaScriptBounds != null) {
                // Edges arrive in dip relative to the web view and are converted to pixels with
                // their sign kept.
                int left = dipToSignedPx(javaScriptBounds.optDouble("left"));
                int top = dipToSignedPx(javaScriptBounds.optDouble("top"));
                int right = dipToSignedPx(javaScriptBounds.optDouble("right"));
                int bottom = dipToSignedPx(javaScriptBounds.optDouble("bottom"));

                // Only the vertical edges are shifted, by the web view's y position in the window.
                // For example, a top of 10 px with the web view at y = 75 becomes 85.
                int webViewTop = 0;
                if (webView != null) {
                    int[] windowLocation = new int[2];
                    webView.getLocationInWindow(windowLocation);
                    webViewTop = windowLocation[1];
                }
                top += webViewTop;
                bottom += webViewTop;

                // A zero-size or inverted box is dropped, which leaves the source rect unset,
                // while the params are still returned.
                if (right > left && bottom > top) {
                    Rect rect = new Rect(left, top, right, bottom);
                    launchParams.setSourceRect(rect);
                }
            }

            launchParams.setItems(imageList);
            launchParams.setStartIndex(index);
            // These viewer options are fixed for every request from a page: indicator shown, zoom
            // on, not full screen.
            launchParams.setShowIndicator(true);
            launchParams.setZoomEnabled(true);
            launchParams.setFullScreen(false);
            return launchParams;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Converts the magnitude only and then reapplies the input's sign, so -20 dip becomes minus
     * the pixel size of 20 dip. The outer abs makes the sign come from the input alone.
     */
    private static int dipToSignedPx(final double dip) {
        int px = Math.abs(CommonUtils.dip2px(MelneTroApplication.getAppContext(), (float) Math.abs(dip)));
        if (dip < 0) {
            return -px;
        }
        return px;
    }


    /**
     * Returns null for a null entry, for appShowType "0", or when neither "srcInfo" nor
     * "thumbnailInfo" yields a non-empty src. Missing width and height stay 0.
     */
    private static ImageItem parseImageInfo(final JSONObject imageInfo) {
        if (imageInfo == null) {
            return null;
        }

        String appShowType = imageInfo.optString("appShowType");
        if (TextUtils.equals(appShowType, "0")) {
            return null;
        }

        String ref = imageInfo.optString("ref");
        String desc = imageInfo.optString("desc");
        JSONObject srcInfo = imageInfo.optJSONObject("srcInfo");
        String src = null;
        int height = 0;
        int width = 0;
        if (srcInfo != null) {
            src = srcInfo.optString("src");
            height = srcInfo.optInt("height");
            width = srcInfo.optInt("width");
        }

        if (TextUtils.isEmpty(src)) {
            // When the full image has no src, the thumbnail is used, and its height and width
            // replace those read from srcInfo.
            srcInfo = imageInfo.optJSONObject("thumbnailInfo");
            if (srcInfo != null) {
                src = srcInfo.optString("src");
                height = srcInfo.optInt("height");
                width = srcInfo.optInt("width");
            }
        }
        if (!TextUtils.isEmpty(src)) {
            ImageItem item = new ImageItem(src, ref, null, desc);
            item.setHeight(height);
            item.setWidth(width);
            return item;
        }
        return null;
    }

}
