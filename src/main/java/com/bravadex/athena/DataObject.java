/*
 * Plain data classes and int-backed enums passed to and from the Athena engine. Beyond
 * constructors, the only behaviour is AthFuncCtrl's setter and publish step. Objects nest:
 * AthStyleParam holds an AthMargin and an AthLineAdjustParam, and AthChapterInfo holds
 * AthOnlineInfo, which lists AthOnlineRelatedPage entries. Each enum stores its number in
 * nativeInt, which need not match ordinal().
 */
package com.bravadex.athena;

import java.util.ArrayList;
import java.util.List;

/**
 * The data structures exchanged with the layout engine {@link Athena}: plain holders with public
 * fields.
 */
public class DataObject {

    /**
     * Controls one engine call: the caller may set a command (2 aborts the work), the engine leaves
     * its result code, which {@link #updateData()} publishes in {@link #errorCode}.
     */
    public static class AthFuncCtrl {
        public int cmd;
        public int errorCode;
        /**
         * Package-private, so only code in this package sets it. errorCode keeps its old value
         * until updateData copies this one over.
         */
        int pendingError;

        public void setCmd(int cmd) {
            this.cmd = cmd;
        }

        /**
         * Call this after the engine call returns. Until then errorCode may be stale, for example
         * still 0 in a fresh object while pendingError already holds a failure.
         */
        public void updateData() {
            errorCode = pendingError;
        }
    }

    public static class AthDecryptKey {
        public int method;
        /**
         * Both arrays are kept by reference, not copied, so later changes the caller makes to them
         * show through.
         */
        public byte[] key;
        public byte[] ex;

        public AthDecryptKey(int method, byte[] key, byte[] ex) {
            this.method = method;
            this.key = key;
            this.ex = ex;
        }
    }

    public static class AthMargin {
        public int left;
        public int top;
        public int right;
        public int bottom;

        public AthMargin(int left, int top, int right, int bottom) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
        }
    }

    public static class AthLineAdjustParam {
        public float maxMinus;
        public float maxPlus;
    }

    public static class AthStyleParam {
        public int align;
        public float lineHeight;
        public float paraGap;
        public int indentCJK;
        public int indentWesten;
        public String fontCJK;
        public String fontWesten;
        /**
         * Both nested objects stay null unless assigned; no default margin or line adjustment is
         * created.
         */
        public AthMargin margin;
        public AthLineAdjustParam lineAdjust;
    }

    public static class AthTextHeaderStyle {
        public float size;
        public int styleOpt;
        public String preIconKey;
        public float preIconHeight;
        public float preIconRightMargin;
        public int fixedTopMarginPx;
        public int color;
        public String fontName;
        public float bottomMargin;
        public float hrGap;
        public float hrSize;
    }

    public static class AthTextStyleParam {
        /**
         * The chapter-title style is the only header style this class carries.
         */
        public AthTextHeaderStyle chTitle;
    }

    public static class AthRenderEx {
        public int renderOptions;
    }

    public static class AthResParam {
        public int resType;
        public int srcType;
        public String localPath;
    }

    public static class AthFontParam {
        public int optBits;
        public float faceProportion;
    }

    public static class AthToc {
        public int chapter;
        public String title;
        public String uri;
        public int level;
        public int opts;
    }

    public static class AthOnlineRelatedPage {
        public int pageIndex;
        public int yOffset;
    }

    public static class AthOnlineInfo {
        public String localPath;
        public String onlineUrl;
        public int optBits;
        public int byteSize;
        public String innerPath;
        /**
         * Null until assigned; no list is created by default.
         */
        public ArrayList<AthOnlineRelatedPage> relatedPages;
    }

    /**
     * Every field starts at its Java default (0, 0f or null). No list or array is allocated, so
     * readers must handle a null onlineInfo, refsOnlineInfo or fsPages.
     */
    public static class AthChapterInfo {
        public int index;
        public int pageCount;
        public String name;
        public String headerDisplayName;
        public float startProgress;
        public float endProgress;
        public String uri;
        public int opts;
        public AthOnlineInfo onlineInfo;
        public ArrayList<AthOnlineInfo> refsOnlineInfo;
        public int innerBGColor;
        public int innerFrontColor;
        public int[] fsPages;
    }

    public static class AthRectArea {
        public int startX;
        public int startY;
        public int endX;
        public int endY;

        /**
         * The corners are stored as given and not ordered, so startX may be larger than endX.
         */
        public AthRectArea(int startX, int startY, int endX, int endY) {
            this.startX = startX;
            this.startY = startY;
            this.endX = endX;
            this.endY = endY;
        }
    }

    public static class AthLine {
        public int page;
        public int startX;
        public int startY;
        public int endX;
        public int endY;
    }

    public static class AthSentenceStruct {
        public String data;
        /**
         * Null until assigned, like the other list fields here.
         */
        public List<AthRectArea> lineRects;
    }

    public static class AthKeyPoint {
        public int context;
        public int startPos;
        public int endPos;
        public String data;

        /**
         * The positions are stored unchecked; endPos is not compared with startPos.
         */
        public AthKeyPoint(int context, int startPos, int endPos, String data) {
            this.context = context;
            this.startPos = startPos;
            this.endPos = endPos;
            this.data = data;
        }
    }

    /**
     * A position in a book: {@code context} is the chapter, {@code position} the offset in it.
     */
    public static class AthBookmark {
        public int bmType;
        public int context;
        public int position;
        public String data;

        /**
         * bmType is a plain int, so nothing checks it against AthBookkMarkType.
         */
        public AthBookmark(int bmType, int context, int position, String data) {
            this.bmType = bmType;
            this.context = context;
            this.position = position;
            this.data = data;
        }
    }

    public static class AthObjImage {
        public int optionBits;
        public String localPath;
        public String onlineUrl;
        public int onlineFileSize;
        public String uri;
    }

    public static class AthObjHref {
        public String uriInBook;
        public String urlExternal;
    }

    public static class AthObject {
        public int objectType;
        public AthObjImage image;
        public AthRectArea areaRect;
        public AthObjHref href;
    }

    public static class AthCachedChapterData {
        public String title;
        public String encoding;
        public int dataSrcType;
        public String dataString;
        public AthDecryptKey key;
    }

    public static class AthBookMetaData {
        public int metaOptions;
    }

    public static class AthBookCopyRightPageInfo {
        public String title;
        public String author;
        public String publisher;
        public String translator;
        public String pubTime;
        public String isbn;
        public String copyRightNotice;
        public String copyrightOwner;
    }

    /**
     * This class and the other empty classes below have no fields and act only as types, so any
     * two instances of one class carry the same data.
     */
    public static class AthClearCanvasParam {
    }

    public static class AthCtMatrix {
    }

    public static class AthBufferCanvasParam {
    }

    public static class AthSearchParam {
    }

    public static class AthPaginateRetInfo {
    }

    public static class AthChapterListItem {
    }

    public enum AthBookFormatEnum {
        /**
         * Numbering starts at 1, so TXT.nativeInt is 1 while TXT.ordinal() is 0. Converting with
         * ordinal() would shift every format down by one.
         */
        TXT(1), EPUB(2), CACHED(3);

        /**
         * Set once per constant. No map from int back to constant is kept, so finding a constant
         * by number means scanning values().
         */
        public final int nativeInt;

        AthBookFormatEnum(int nativeInt) {
            this.nativeInt = nativeInt;
        }
    }

    public enum AthBookkMarkType {
        /**
         * With a single value, nativeInt 0 equals both ordinal() and an int field's default.
         */
        CHAPTER_TEXT_OFFSET(0);

        public final int nativeInt;

        AthBookkMarkType(int nativeInt) {
            this.nativeInt = nativeInt;
        }
    }

    public enum AthReplaceFontModeEnum {
        /**
         * FORCE is 0 and AUTO is 1, the same as their ordinals. Only nativeInt keeps these numbers
         * if the constants are reordered.
         */
        FORCE(0), AUTO(1);

        public final int nativeInt;

        AthReplaceFontModeEnum(int nativeInt) {
            this.nativeInt = nativeInt;
        }
    }

    public enum AthSentenceSelectMode {
        /**
         * The only mode, with nativeInt 0.
         */
        BY_SENTENCE(0);

        public final int nativeInt;

        AthSentenceSelectMode(int nativeInt) {
            this.nativeInt = nativeInt;
        }
    }
}
