/*
 * Pairs a sentence's text with the rectangles it occupies on the page; this is the element type of
 * the list that BaseReaderController.getAnnotations returns. The fields are final, but the list is
 * kept and handed out without copying.
 */
package com.bravadex.android.readsdk.api;

import android.graphics.Rect;

import java.util.List;

public class SentenceInfo {
    private final String content;
    private final List<Rect> rectList;

    public SentenceInfo(String content, List<Rect> rectList) {
        this.content = content;
        this.rectList = rectList;
    }

    public String getContent() {
        return content;
    }

    public List<Rect> getRectList() {
        return rectList;
    }

    @Override
    public String toString() {
        return "SdkSentenceInfo{" +
                "content='" + content + '\'' +
                ", rectList=" + rectList +
                '}';
    }
}
