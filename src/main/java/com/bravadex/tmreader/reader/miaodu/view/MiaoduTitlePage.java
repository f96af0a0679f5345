/*
 * Chapter title header shown only on the pages that ReaderPageHelper.shouldShowPayPrompt selects
 * and hidden on all others. It is built through create, which wraps it with ConfiguredFeature,
 * because the constructor is private. On each draw it sets the text colour from the chapter state,
 * takes the title from ReaderPageHelper.getChapterTitle and draws clipped to the page bitmap.
 */
package com.bravadex.tmreader.reader.miaodu.view;

import android.graphics.Bitmap;

import com.bravadex.android.readsdk.api.ReaderSdk;
import com.bravadex.android.readsdk.feature.ConfiguredFeature;
import com.bravadex.android.readsdk.feature.ReaderFeature;
import com.bravadex.android.readsdk.d.title.TitleView;
import com.bravadex.android.readsdk.content.MarkInfo;
import com.bravadex.tmreader.reader.book.ChapterNameProvider;
import com.bravadex.tmreader.reader.model.ChapterAccessState;
import com.bravadex.tmreader.reader.model.ChapterStateCache;

public class MiaoduTitlePage extends TitleView {

    private final ChapterStateCache readerModel;
    private final ChapterNameProvider chapterProvider;

    public static ReaderFeature create(ReaderSdk readerSdk, ChapterStateCache readerModel,
                                                   ChapterNameProvider chapterProvider) {
        return ConfiguredFeature.create(readerSdk, new MiaoduTitlePage(readerSdk, readerModel, chapterProvider));
    }

    private MiaoduTitlePage(ReaderSdk readerSdk, ChapterStateCache readerModel, ChapterNameProvider chapterProvider) {
        super(readerSdk, null);
        this.readerModel = readerModel;
        this.chapterProvider = chapterProvider;
    }

    @Override
    public void drawPage(MarkInfo markInfo, Bitmap background) {
        if (ReaderPageHelper.shouldShowPayPrompt(getHost(), readerModel, markInfo, chapterProvider)) {
            applyChapterBackground(markInfo.getChapterIndex());
            setVisible(true);
            String chapterName = ReaderPageHelper.getChapterTitle(getHost(), markInfo.getChapterIndex(), readerModel.getBookInfo());
            setTitleText(chapterName);
            drawClipped(background);
        } else {
            setVisible(false);
        }
    }

    /**
     * Uses the chapter's nonzero innerFrontColor through adjustAlpha, and falls back to the
     * settings value when the state is missing or the colour is 0.
     */
    private void applyChapterBackground(int chapterIndex) {
        ChapterAccessState state = readerModel.getChapterState(chapterIndex);
        if (state != null && state.getInnerFrontColor() != 0) {
            int color = ReaderPageHelper.adjustAlpha(state.getInnerFrontColor());
            applyTextColor(color);
        } else {
            int color = getHost().getSettings().getFontSize();
            applyTextColor(color);
        }
    }
}
