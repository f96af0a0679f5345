/*
 * Converts between the engine's DataObject structs and the SDK's API objects, mostly engine to SDK
 * (table of contents, chapters with their online resources, sentences, line rects, selections,
 * images), plus one SDK-to-engine text style and a few small code mappings. Every method is static
 * and keeps no state, so calls can come in any order. Null or empty input usually gives back null
 * for single objects and a new empty list for list results, so callers must check which kind they
 * get.
 */
package com.bravadex.android.readsdk.athena;

import android.graphics.Rect;

import com.bravadex.android.readsdk.api.ChapterInfo;
import com.bravadex.android.readsdk.api.ChapterResource;
import com.bravadex.android.readsdk.api.ImageHolder;
import com.bravadex.android.readsdk.api.PageOffset;
import com.bravadex.android.readsdk.api.ReaderSettings;
import com.bravadex.android.readsdk.api.SdkSelectionInfo;
import com.bravadex.android.readsdk.api.SentenceInfo;
import com.bravadex.android.readsdk.api.TocItem;
import com.bravadex.android.readsdk.util.CollectionUtils;
import com.bravadex.athena.DataObject;

import java.util.ArrayList;
import java.util.List;

class DataConverter {
    /**
     * A null struct gives null; otherwise each field is copied one to one, with the engine's opts
     * becoming the item's option bits.
     */
    static TocItem convertToc(DataObject.AthToc tocInfo) {
        if (tocInfo == null) {
            return null;
        }
        TocItem tocItem = new TocItem();
        tocItem.setChapterIndex(tocInfo.chapter);
        tocItem.setTitle(tocInfo.title);
        tocItem.setUri(tocInfo.uri);
        tocItem.setLevel(tocInfo.level);
        tocItem.setOptBits(tocInfo.opts);
        return tocItem;
    }

    /**
     * textConfig is dereferenced without a check, so it must not be null. Only the chapter-title
     * header style is filled; every other field of the returned param keeps its default.
     */
    static DataObject.AthTextStyleParam convertTextStyle(ReaderSettings.TextConfig textConfig) {
        DataObject.AthTextStyleParam textStyle = new DataObject.AthTextStyleParam();
        DataObject.AthTextHeaderStyle headerStyle = new DataObject.AthTextHeaderStyle();
        // The header style is attached first and filled after; it is the same object, so the
        // values set below still reach textStyle.
        textStyle.chTitle = headerStyle;

        headerStyle.size = textConfig.getLineHeightRatio();
        headerStyle.styleOpt = textConfig.getTextStyle();
        headerStyle.preIconKey = textConfig.getPreIconKey();
        headerStyle.preIconHeight = textConfig.getPreIconHeight();
        headerStyle.preIconRightMargin = textConfig.getPreIconRightMargin();
        headerStyle.fixedTopMarginPx = textConfig.getFixedTopMarginPx();
        return textStyle;
    }

    /**
     * A null chapter gives null. The primary online info and every reference entry are converted
     * with this chapter's index, so each ChapterResource knows which chapter it belongs to.
     */
    static ChapterInfo convertChapterInfo(DataObject.AthChapterInfo athenaChapter) {
        if (athenaChapter == null) {
            return null;
        }
        ChapterInfo chapterInfo = new ChapterInfo();
        chapterInfo.setChapterIndex(athenaChapter.index);
        chapterInfo.setPageCount(athenaChapter.pageCount);
        chapterInfo.setTitle(athenaChapter.name);
        chapterInfo.setHeaderDisplayName(athenaChapter.headerDisplayName);
        chapterInfo.setStartProgress(athenaChapter.startProgress);
        chapterInfo.setEndProgress(athenaChapter.endProgress);
        chapterInfo.setUri(athenaChapter.uri);
        chapterInfo.setFlag(athenaChapter.opts);

        DataObject.AthOnlineInfo onlineInfo = athenaChapter.onlineInfo;
        if (onlineInfo != null) {
            ChapterResource chapterResource = convertOnlineInfo(athenaChapter.index, onlineInfo);
            chapterInfo.setOnlineInfo(chapterResource);
        }

        ArrayList<DataObject.AthOnlineInfo> refsInfo = athenaChapter.refsOnlineInfo;
        // setRefsOnlineInfo is called only when the engine list exists; a list of only null
        // entries still gives an empty list, not null.
        if (refsInfo != null) {
            ArrayList<ChapterResource> chapterResources = new ArrayList<>();
            for (DataObject.AthOnlineInfo item : refsInfo) {
                // Null entries are skipped, so the converted list can be shorter than refsInfo and
                // positions may shift.
                if (item != null) {
                    chapterResources.add(convertOnlineInfo(athenaChapter.index, item));
                }
            }
            chapterInfo.setRefsOnlineInfo(chapterResources);
        }

        chapterInfo.setInnerBgColor(athenaChapter.innerBGColor);
        chapterInfo.setInnerFrontColor(athenaChapter.innerFrontColor);
        chapterInfo.setFsPages(athenaChapter.fsPages);
        return chapterInfo;
    }

    /**
     * onlineInfo must not be null, since its fields are read directly. Related pages become
     * PageOffset objects with the same page index and y offset, and null entries are dropped.
     */
    private static ChapterResource convertOnlineInfo(int chapterIndex, DataObject.AthOnlineInfo onlineInfo) {
        ChapterResource chapterResource = new ChapterResource();
        chapterResource.setChapterIndex(chapterIndex);
        chapterResource.setLocalPath(onlineInfo.localPath);
        chapterResource.setOnlineUrl(onlineInfo.onlineUrl);
        chapterResource.setFlag(onlineInfo.optBits);
        chapterResource.setByteSize(onlineInfo.byteSize);
        chapterResource.setInnerPath(onlineInfo.innerPath);

        ArrayList<DataObject.AthOnlineRelatedPage> relatedPages = onlineInfo.relatedPages;
        if (relatedPages != null) {
            ArrayList<PageOffset> pageOffsets = new ArrayList<>();
            for (DataObject.AthOnlineRelatedPage relatedPage : relatedPages) {
                if (relatedPage != null) {
                    PageOffset pageOffset = new PageOffset();
                    pageOffset.setPageIndex(relatedPage.pageIndex);
                    pageOffset.setYOffset(relatedPage.yOffset);
                    pageOffsets.add(pageOffset);
                }
            }
            chapterResource.setRelatedPages(pageOffsets);
        }
        return chapterResource;
    }

    /**
     * Converts sentence structs to sentences.
     *
     * @param lines sentence structs from the engine.
     */
    public static List<SentenceInfo> convertSentences(List<DataObject.AthSentenceStruct> lines) {
        // A fresh list is returned even for null or empty input, so callers never get null.
        List<SentenceInfo> sentenceInfoList = new ArrayList<>();
        if (lines == null || lines.size() == 0) {
            return sentenceInfoList;
        }

        for (DataObject.AthSentenceStruct line : lines) {
            // A sentence without rects is left out, so output position i need not match input
            // position i.
            if (line.lineRects == null || line.lineRects.size() == 0) {
                continue;
            }

            List<Rect> rects = new ArrayList<>();
            for (DataObject.AthRectArea rect : line.lineRects) {
                // Rect takes left, top, right, bottom, so the start point is the top-left corner
                // and the end point the bottom-right.
                Rect r = new Rect(rect.startX, rect.startY, rect.endX, rect.endY);
                rects.add(r);
            }
            SentenceInfo item = new SentenceInfo(line.data, rects);
            sentenceInfoList.add(item);
        }
        return sentenceInfoList;
    }

    /**
     * Same walk as convertSentences, but every rect of every sentence goes into one flat list and
     * the text is dropped; sentences with 2 and 3 rects give 5 rects with no sentence boundary
     * kept.
     */
    public static List<Rect> convertSentenceRects(List<DataObject.AthSentenceStruct> lines) {
        List<Rect> sentenceRects = new ArrayList<>();
        if (CollectionUtils.isEmpty(lines)) {
            return sentenceRects;
        }

        for (DataObject.AthSentenceStruct line : lines) {
            if (line.lineRects == null || line.lineRects.size() == 0) {
                continue;
            }
            List<Rect> rects = new ArrayList<>();
            for (DataObject.AthRectArea rect : line.lineRects) {
                Rect r = new Rect(rect.startX, rect.startY, rect.endX, rect.endY);
                rects.add(r);
            }
            sentenceRects.addAll(rects);
        }
        return sentenceRects;
    }

    /**
     * One rect per engine line, in the same order, with no page filter.
     */
    public static List<Rect> convertLineRects(List<DataObject.AthLine> lines) {
        List<Rect> lineRects = new ArrayList<>();
        if (CollectionUtils.isEmpty(lines)) {
            return lineRects;
        }

        for (DataObject.AthLine line : lines) {
            Rect rect = new Rect(line.startX, line.startY, line.endX, line.endY);
            lineRects.add(rect);
        }

        return lineRects;
    }

    /**
     * Keeps only lines whose page equals pageIndex; lines on pages 0, 1, 1 with pageIndex 1 give
     * two rects.
     */
    public static List<Rect> convertPageLineRects(List<DataObject.AthLine> lines, int pageIndex) {
        List<Rect> rects = new ArrayList<>();
        if (CollectionUtils.isEmpty(lines)) {
            return rects;
        }

        for (DataObject.AthLine line : lines) {
            if (line.page != pageIndex) {
                continue;
            }

            Rect rect = new Rect(line.startX, line.startY, line.endX, line.endY);
            rects.add(rect);
        }
        return rects;
    }

    /**
     * An empty list gives null rather than an empty selection. The chapter and start offset come
     * from the first key point and the end offset from the last, so a single point supplies both
     * ends.
     */
    public static SdkSelectionInfo convertKeyPoints(List<DataObject.AthKeyPoint> keyPoints) {
        if (CollectionUtils.isEmpty(keyPoints)) {
            return null;
        }

        SdkSelectionInfo selectionInfo = new SdkSelectionInfo();
        int size = keyPoints.size();
        DataObject.AthKeyPoint startPoint = keyPoints.get(0);
        DataObject.AthKeyPoint endPoint = keyPoints.get(size - 1);

        selectionInfo.setChapterIndex(startPoint.context);
        selectionInfo.setStartOffset(startPoint.startPos);
        selectionInfo.setEndOffset(endPoint.endPos);

        // Texts are joined in list order with no separator; points with data "Hello" and "world"
        // give "Helloworld".
        StringBuilder content = new StringBuilder();
        for (DataObject.AthKeyPoint keyPoint : keyPoints) {
            content.append(keyPoint.data);
        }
        selectionInfo.setContent(content.toString());
        return selectionInfo;
    }

    /**
     * Returns null both for a null object and when convertImage finds no image or no area rect.
     */
    public static ImageHolder.ImageInfo convertObjectImage(DataObject.AthObject object) {
        if (object == null) {
            return null;
        }

        return convertImage(object, false);
    }

    /**
     * The holder is returned even when its image info is null; source URL and cache path are set
     * only when href is present.
     */
    public static ImageHolder convertObject(DataObject.AthObject object) {
        if (object == null) {
            return null;
        }

        ImageHolder imageHolder = new ImageHolder();
        ImageHolder.ImageInfo imageInfo = convertImage(object, false);
        imageHolder.setImageInfo(imageInfo);

        if (object.href != null) {
            imageHolder.setSourceUrl(object.href.uriInBook);
            imageHolder.setCachePath(object.href.urlExternal);
        }

        return imageHolder;
    }

    /**
     * Needs both the image and the area rect; if either is missing, no info is built.
     */
    private static ImageHolder.ImageInfo convertImage(DataObject.AthObject object, boolean autoSizeOnly) {
        if (object.image == null || object.areaRect == null) {
            return null;
        }

        ImageHolder.ImageInfo imageInfo = new ImageHolder.ImageInfo();
        DataObject.AthObjImage image = object.image;
        // Bit 0x8 of optionBits marks auto-size and bit 0x4 full screen; optionBits 0xC sets both,
        // while 0x4 sets full screen only.
        boolean isAutoSize = (image.optionBits & 0x8) == 0x8;
        imageInfo.setAutoSize(isAutoSize);

        if (autoSizeOnly && !isAutoSize) {
            return null;
        }

        DataObject.AthRectArea rect = object.areaRect;
        String imagePath = image.localPath;
        boolean isFullScreen = (image.optionBits & 0x4) == 0x4;

        imageInfo.setFullScreen(isFullScreen);
        imageInfo.setImagePath(imagePath);

        // The area rect is copied in the same left, top, right, bottom order as the sentence
        // rects.
        Rect region = new Rect(rect.startX, rect.startY, rect.endX, rect.endY);
        imageInfo.setRegion(region);
        imageInfo.setOnlineUrl(image.onlineUrl);
        imageInfo.setOnlineFileSize(image.onlineFileSize);
        imageInfo.setUri(image.uri);
        return imageInfo;
    }

    /**
     * Only 0 gives FORCE; every other value, negative ones too, gives AUTO.
     */
    public static DataObject.AthReplaceFontModeEnum toReplaceFontMode(int mode) {
        switch (mode) {
            case 0:
                return DataObject.AthReplaceFontModeEnum.FORCE;
            default:
                return DataObject.AthReplaceFontModeEnum.AUTO;
        }
    }

    /**
     * Maps 2 to 0, 3 to 1 and 1 to 5; any other input gives -1, which callers must treat as no
     * mapping.
     */
    static int mapHeaderOption(int type) {
        switch (type) {
            case 2:
                return 0;
            case 3:
                return 1;
            case 1:
                return 5;
            default:
                return -1;
        }
    }

    /**
     * 1 and 2 pass through unchanged; any other value, 0 included, becomes 0.
     */
    static int mapStyleOption(int style) {
        switch (style) {
            case 1:
                return 1;
            case 2:
                return 2;
            default:
                return 0;
        }
    }
}
