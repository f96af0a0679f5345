/*
 * Callbacks the TTS player sends to the reading view: highlight rectangles with their text, status
 * codes, completion reason, draw type and chapter auto-advance.
 */
package com.bravadex.tmreader.business.voice.tts;

import android.graphics.Rect;

import java.util.List;

public interface TtsListeners {
	public interface TtsViewListener{
        void onTextHighlight(List<Rect> rects ,String text);
        void onStatusChanged(int status);
        void onComplete(int reason);
        void onDrawTypeLoaded(int drawType);
        void onAutoPlayNextChapter();
	}
}
