/*
 * Holds the reader's layout, font, color and page settings, with the theme-related values kept in
 * a nested ThemeStyle instance. A new instance starts from the field defaults and ThemeStyle.init,
 * and the constructor adds the system font paths. copyFrom overwrites this object's scalars and
 * style values from another instance. The is...Changed and getNew...FontPaths methods compare this
 * instance against another, so callers can tell which groups of values differ. The add methods
 * deduplicate font paths; the set methods do not.
 */
package com.bravadex.android.readsdk.api;

import android.text.TextUtils;

import com.bravadex.android.readsdk.style.ReaderConstants;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * Reader related settings.
 */
public class ReaderSettings2 {

    /**
     * Defaults are turn mode 1 and direction 0; what other values mean is decided outside this
     * class.
     */
    private int pageTurnMode = 1;
    private int pageDirection = 0;

    /**
     * Both lists are returned by reference from their getters, so callers can change their
     * contents directly.
     */
    private final List<String> extraFontPaths = new ArrayList<>();
    private final List<String> systemFontPaths = new ArrayList<>();

    /**
     * Both spacings default to 0.
     */
    private float paragraphSpacing, lineSpacing;
    private float paddingLeft = 24;
    private float paddingRight = 24;
    private float paddingTop = 20;
    private float paddingBottom = 20;

    private int progressStyle = 2;
    /**
     * Within this class, only copyFrom changes it.
     */
    private boolean showStatusBar = true;

    /**
     * Both stay 0 until set, for example by ResizeHandler; ReaderSdk skips its first-open relayout
     * while either one is 0 or less.
     */
    private int pageWidth, pageHeight;

    private final ThemeStyle style = new ThemeStyle();

    /**
     * copyFrom does not touch this value.
     */
    private int progressOffset;


    public ReaderSettings2() {
        loadSystemFonts();
    }

    private void loadSystemFonts() {
        String[] list = ReaderConstants.FONT_FILES;
        // Each name in FONT_FILES becomes "/system/fonts" plus the separator plus the name, so
        // "a.ttf" gives "/system/fonts/a.ttf" on Android, where the separator is "/".
        // addSystemFontPath drops any duplicates.
        for (String file : new LinkedList<>(Arrays.asList(list))) {
            final String fontpath = "/system/fonts" + File.separator + file;
            addSystemFontPath(fontpath);
        }
    }

    public void setParagraphSpacing(float paragraphSpacing) {
        this.paragraphSpacing = paragraphSpacing;
    }

    public float getParagraphSpacing() {
        return paragraphSpacing;
    }

    public float getLineSpacing() {
        return lineSpacing;
    }

    public void setLineSpacing(float lineSpacing) {
        this.lineSpacing = lineSpacing;
    }

    public void setPageWidth(int pageWidth) {
        this.pageWidth = pageWidth;
    }

    public void setPageHeight(int pageHeight) {
        this.pageHeight = pageHeight;
    }

    public int getPageWidth() {
        return pageWidth;
    }

    public int getPageHeight() {
        return pageHeight;
    }

    public List<String> getExtraFontPaths() {
        return extraFontPaths;
    }

    public List<String> getSystemFontPaths() {
        return systemFontPaths;
    }

    public int getPageTurnMode() {
        return pageTurnMode;
    }

    public float getPaddingLeft() {
        return paddingLeft;
    }

    public float getPaddingRight() {
        return paddingRight;
    }

    public float getPaddingTop() {
        return paddingTop;
    }

    public float getPaddingBottom() {
        return paddingBottom;
    }

    public int getPageDirection() {
        return pageDirection;
    }

    public boolean isShowStatusBar() {
        return showStatusBar;
    }

    public int getProgressStyle() {
        return progressStyle;
    }

    public float getMaxTextSize() {
        return style.maxTextSize;
    }

    public float getMinTextSize() {
        return style.minTextSize;
    }

    public String getFontName() {
        return style.fontName;
    }

    public String getTextColor() {
        return style.textColor;
    }

    public String getSecondaryColor() {
        return style.secondaryColor;
    }

    public int getBgColor() {
        return style.bgColor;
    }

    public int getFontSize() {
        return style.fontSize;
    }

    public int getParagraphIndent() {
        return style.paragraphIndent;
    }

    public int getFooterSize() {
        return style.footerSize;
    }

    public int getShadowColor() {
        return style.shadowColor;
    }

    public String getBackgroundPath() {
        return style.backgroundPath;
    }

    public float getLetterSpacing() {
        return style.letterSpacing;
    }

    public float getLineSpacingScale() {
        return style.lineSpacingScale;
    }

    public String getHeaderText() {
        return style.headerText;
    }

    public void setProgressStyle(int progressStyle) {
        this.progressStyle = progressStyle;
    }

    public void addExtraFontPath(String fontPath) {
        // A path that is already present is not added again, so only its first occurrence is kept.
        if (!extraFontPaths.contains(fontPath)) {
            extraFontPaths.add(fontPath);
        }
    }

    public void addSystemFontPath(String fontPath) {
        if (!systemFontPaths.contains(fontPath)) {
            systemFontPaths.add(fontPath);
        }
    }

    public void setHeaderText(String headerText) {
        style.headerText = headerText;
    }

    public void setFontSize(int fontSize) {
        style.fontSize = fontSize;
    }

    public void setFontName(String fontName) {
        style.fontName = fontName;
    }

    public void setTextColor(String textColor) {
        style.textColor = textColor;
    }

    public void setSecondaryColor(String secondaryColor) {
        style.secondaryColor = secondaryColor;
    }

    public void setBgColor(int bgColor) {
        style.bgColor = bgColor;
    }

    public void setParagraphIndent(int paragraphIndent) {
        style.paragraphIndent = paragraphIndent;
    }

    public void setFooterSize(int footerSize) {
        style.footerSize = footerSize;
    }

    public void setBackgroundPath(String backgroundPath) {
        style.backgroundPath = backgroundPath;
    }

    public void setLetterSpacing(float letterSpacing) {
        style.letterSpacing = letterSpacing;
    }

    public void setLineSpacingScale(float lineSpacingScale) {
        style.lineSpacingScale = lineSpacingScale;
    }

    public void setPageTurnModeValue(int pageTurnMode) {
        this.pageTurnMode = pageTurnMode;
    }

    public void setPageDirectionValue(int pageDirection) {
        this.pageDirection = pageDirection;
    }


    public void setPaddingLeft(float paddingLeft) {
        this.paddingLeft = paddingLeft;
    }

    public void setPaddingRight(float paddingRight) {
        this.paddingRight = paddingRight;
    }

    public void setPaddingTop(float paddingTop) {
        this.paddingTop = paddingTop;
    }

    public void setPaddingBottom(float paddingBottom) {
        this.paddingBottom = paddingBottom;
    }

    public int getProgressOffset() {
        return progressOffset;
    }

    public void setProgressOffset(int offset) {
        progressOffset = offset;
    }

    /**
     * Copies the scalar and style fields, but neither font path list and not progressOffset; those
     * stay as they were on this instance.
     */
    public void copyFrom(ReaderSettings2 other) {
        pageTurnMode = other.getPageTurnMode();
        pageDirection = other.getPageDirection();
        paddingLeft = other.getPaddingLeft();
        paddingRight = other.getPaddingRight();
        paddingTop = other.getPaddingTop();
        paddingBottom = other.getPaddingBottom();
        progressStyle = other.getProgressStyle();
        showStatusBar = other.isShowStatusBar();

        pageWidth = other.getPageWidth();
        pageHeight = other.getPageHeight();

        paragraphSpacing = other.getParagraphSpacing();
        lineSpacing = other.getLineSpacing();
        style.fontName = other.getFontName();
        style.textColor = other.getTextColor();
        style.secondaryColor = other.getSecondaryColor();
        style.bgColor = other.getBgColor();
        style.fontSize = other.getFontSize();
        style.paragraphIndent = other.getParagraphIndent();
        style.footerSize = other.getFooterSize();
        style.shadowColor = other.getShadowColor();
        style.backgroundPath = other.getBackgroundPath();
        // No setters for the min and max text size exist in this class, so only init and copyFrom
        // set them.
        style.minTextSize = other.getMinTextSize();
        style.maxTextSize = other.getMaxTextSize();
        style.letterSpacing = other.getLetterSpacing();
        style.lineSpacingScale = other.getLineSpacingScale();
        style.headerText = other.getHeaderText();
    }

    /**
     * Each is...Changed method compares this instance with the argument and returns true on any
     * difference in its group of fields.
     */
    public boolean isPageTurnModeChanged(ReaderSettings2 other) {
        return pageTurnMode != other.getPageTurnMode();
    }

    public boolean isPageDirectionChanged(ReaderSettings2 other) {
        return pageDirection != other.getPageDirection();
    }

    /**
     * Returns the paths found in other but absent here, in other's order. For example, this [a, b]
     * and other [b, c] give [c]. A path repeated in other's list is repeated in the result.
     */
    public List<String> getNewExtraFontPaths(ReaderSettings2 other) {
        List<String> newfonts = new ArrayList<>();
        for (String path : other.getExtraFontPaths()) {
            if (!extraFontPaths.contains(path)) {
                newfonts.add(path);
            }
        }
        return newfonts;
    }

    /**
     * Replaces the contents without deduplication, unlike addExtraFontPath; the list object itself
     * is kept.
     */
    public void setExtraFontPaths(List<String> paths) {
        extraFontPaths.clear();
        extraFontPaths.addAll(paths);
    }

    public List<String> getNewSystemFontPaths(ReaderSettings2 other) {
        List<String> newfonts = new ArrayList<>();
        for (String fontPath : other.getSystemFontPaths()) {
            if (!systemFontPaths.contains(fontPath)) {
                newfonts.add(fontPath);
            }
        }
        return newfonts;
    }

    /**
     * Replaces the contents without deduplication, unlike addSystemFontPath.
     */
    public void setSystemFontPaths(List<String> paths) {
        systemFontPaths.clear();
        systemFontPaths.addAll(paths);
    }

    /**
     * Compares bgColor, fontSize and paragraphIndent.
     */
    public boolean isColorChanged(ReaderSettings2 other) {
        return (getBgColor() != other.getBgColor()
            || getFontSize() != other.getFontSize()
            || getParagraphIndent() != other.getParagraphIndent());

    }

    public boolean isLineSpacingScaleChanged(ReaderSettings2 other) {
        // Exact float comparison, so any difference, even a rounding one, counts as a change.
        return (getLineSpacingScale() != other.getLineSpacingScale());
    }

    public boolean isLetterSpacingChanged(ReaderSettings2 other) {
        return (getLetterSpacing() != other.getLetterSpacing());
    }

    /**
     * TextUtils.equals treats two nulls as equal, and null against a non-null value as different.
     */
    public boolean isFontChanged(ReaderSettings2 other) {
        return !TextUtils.equals(getFontName(), other.getFontName())
            || !TextUtils.equals(getSecondaryColor(), other.getSecondaryColor())
            || !TextUtils.equals(getTextColor(), other.getTextColor())
            || !TextUtils.equals(getHeaderText(), other.getHeaderText());
    }

    /**
     * Page size is not included here; isPageSizeChanged covers it.
     */
    public boolean isLayoutChanged(ReaderSettings2 curConfig) {
        return (getPaddingLeft() != curConfig.getPaddingLeft()
            || getPaddingRight() != curConfig.getPaddingRight()
            || getPaddingTop() != curConfig.getPaddingTop()
            || getPaddingBottom() != curConfig.getPaddingBottom()
            || paragraphSpacing != curConfig.getParagraphSpacing()
            || lineSpacing != curConfig.getLineSpacing());
    }

    /**
     * With the default progressStyle of 2, this returns false.
     */
    public boolean isHorizontalProgress() {
        return progressStyle == 1;
    }

    public boolean isPageSizeChanged(ReaderSettings2 other) {
        return pageWidth != other.getPageWidth()
            || pageHeight != other.getPageHeight();
    }

    public boolean isBackgroundPathChanged(ReaderSettings2 other) {
        return !TextUtils.equals(getBackgroundPath(), other.getBackgroundPath());
    }

    /**
     * The theme values live here. The outer class's getters, setters and copyFrom read and write
     * these private fields directly.
     */
    public static class ThemeStyle {
        private String fontName;
        private String textColor, secondaryColor;
        private int bgColor;
        private int fontSize;
        private int paragraphIndent;
        private int footerSize;
        /**
         * Set at its declaration, not in init, so calling init again leaves it unchanged, as it
         * also leaves fontName, both colors, backgroundPath and headerText.
         */
        private int shadowColor = 0x111111;

        private String backgroundPath;

        private float minTextSize;
        private float maxTextSize;
        private float letterSpacing;
        private float lineSpacingScale;
        private String headerText;

        public ThemeStyle() {
            init();
        }

        /**
         * Public and can be called again, but it resets only the fields assigned here.
         */
        public void init() {
            bgColor = ReaderConstants.DEFAULT_BG_COLOR;
            fontSize = ReaderConstants.DEFAULT_TEXT_COLOR;
            paragraphIndent = ReaderConstants.DEFAULT_TITLE_COLOR;
            footerSize = ReaderConstants.DEFAULT_HINT_COLOR;
            minTextSize = 12;
            maxTextSize = 16;
            letterSpacing = 1;
            lineSpacingScale = 1;
        }
    }
}
