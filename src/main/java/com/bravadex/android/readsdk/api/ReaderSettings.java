/*
 * Reader layout settings built through Builder: margins, column count, font size, line and
 * paragraph spacing, data and cache directories, header and footer flags, a BookInfo decorator and
 * a TextConfig. ReaderSettings has no setters, and the constructor copies each Builder value once.
 * TextConfig is mutable and shared by reference, though, so its setters still change settings that
 * were already built. createDefault combines Builder defaults with the app's cache path as the
 * data directory.
 */
package com.bravadex.android.readsdk.api;

import android.content.Context;

import com.bravadex.android.readsdk.util.SdkUtils;

public class ReaderSettings {

    /**
     * Copied from the Builder, which starts it at 3.
     */
    private int columnCount;

    /**
     * 间距顺序为 left、top、right
     */
    private int leftMargin;
    private int topMargin;
    private int rightMargin;
    /**
     * Held by reference, not copied, so changing this TextConfig after build also changes what
     * these settings report.
     */
    private TextConfig textConfig;
    private int defaultFontSize;
    private float lineSpacing;
    private float paragraphSpacing;
    private String dataDirectory;
    private String cacheDirectory;
    /**
     * Null unless Builder.setDecorator was called.
     */
    private BookInfo decorator;
    private boolean showHeader;
    private boolean showFooter;

    public boolean isShowHeader() {
        return showHeader;
    }

    public boolean isShowFooter() {
        return showFooter;
    }

    public BookInfo getDecorator() {
        return decorator;
    }

    public String getCacheDirectory() {
        return cacheDirectory;
    }

    public String getDataDirectory() {
        return dataDirectory;
    }

    public int getDefaultFontSize() {
        return defaultFontSize;
    }

    public float getLineSpacing() {
        return lineSpacing;
    }

    public float getParagraphSpacing() {
        return paragraphSpacing;
    }

    public int getLeftMargin() {
        return leftMargin;
    }

    public int getTopMargin() {
        return topMargin;
    }

    public int getRightMargin() {
        return rightMargin;
    }

    public int getColumnCount() {
        return columnCount;
    }

    public TextConfig getTextConfig() {
        return textConfig;
    }

    public static ReaderSettings createDefault(Context context) {
        // The app cache path becomes the data directory and SdkUtils.getEmptyString() the cache
        // directory; everything else keeps Builder defaults such as font size 16, line spacing
        // 1.85 and three columns.
        String dataDirectory = SdkUtils.getCacheDirPath(context);
        String cacheDirectory = SdkUtils.getEmptyString();
        return (new Builder())
                .setDataDirectory(dataDirectory)
                .setCacheDirectory(cacheDirectory)
                .build();
    }

    /**
     * Private, so instances come only from Builder.build or createDefault.
     */
    private ReaderSettings(Builder builder) {
        this.leftMargin = builder.leftMargin;
        this.topMargin = builder.topMargin;
        this.rightMargin = builder.rightMargin;
        this.textConfig = builder.textConfig;
        this.columnCount = builder.columnCount;
        this.defaultFontSize = builder.defaultFontSize;
        this.lineSpacing = builder.lineSpacing;
        this.paragraphSpacing = builder.paragraphSpacing;
        this.dataDirectory = builder.dataDirectory;
        this.cacheDirectory = builder.cacheDirectory;
        this.decorator = builder.decorator;
        this.showHeader = builder.showHeader;
        this.showFooter = builder.showFooter;
    }

    /**
     * 文本段落大小和缩进及前置图标设置对象
     */
    public static class TextConfig {

        /**
         * 文本缩进比例
         */
        private float indentRatio = 0.06f;
        /**
         * 行高比例
         */
        private float lineHeightRatio = 1.3f;

        /**
         * 首行之上间距占内容的比例
         */
        private float headerRatio = 0.5f;

        public float getHeaderRatio() {
            return headerRatio;
        }

        /**
         * lineHeightRatio is the only ratio with a setter; the indent and header ratios keep their
         * initial values of 0.06 and 0.5.
         */
        public void setLineHeightRatio(float lineHeightRatio) {
            this.lineHeightRatio = lineHeightRatio;
        }

        public float getLineHeightRatio() {
            return lineHeightRatio;
        }

        public float getIndentRatio() {
            return indentRatio;
        }

        /**
         * textStyle is a bit set of TextStyles.Flags values and defaults to BOLD (1); for example,
         * BOLD | UNDERLINE gives 5.
         */
        public int getTextStyle() {
            return textStyle;
        }

        public void setTextStyle(int textStyle) {
            this.textStyle = textStyle;
        }

        /**
         * 文本通用属性设置
         */
        private int textStyle = TextStyles.Flags.BOLD;



        /**
         * 文本前置显示小图标
         */
        private String preIconKey;
        /**
         * With no assignment in this class, preIconKey, preIconHeight and preIconRightMargin stay
         * null, 0 and 0.
         */
        private float preIconHeight;
        private float preIconRightMargin;

        public String getPreIconKey() {
            return preIconKey;
        }

        public float getPreIconHeight() {
            return preIconHeight;
        }

        public float getPreIconRightMargin() {
            return preIconRightMargin;
        }

        /**
         * A top margin in pixels, 0 until setFixedTopMarginPx is called.
         */
        private int fixedTopMarginPx;

        public int getFixedTopMarginPx() {
            return fixedTopMarginPx;
        }

        public void setFixedTopMarginPx(int fixedTopMarginPx) {
            this.fixedTopMarginPx = fixedTopMarginPx;
        }

    }

    /**
     * Collects values with defaults, and each setter returns this for chaining. build may be
     * called more than once; each call returns a new ReaderSettings, and all of them share this
     * Builder's TextConfig object.
     */
    public static class Builder {

        private String dataDirectory;
        private String cacheDirectory;
        private BookInfo decorator;

        private int columnCount;

        /**
         * 间距顺序为 left、top、right
         */
        private int leftMargin = 0;
        /**
         * Start at 0 and are copied into ReaderSettings as they stand.
         */
        private int topMargin = 0;
        private int rightMargin = 0;

        /**
         * 文本配置
         */
        private TextConfig textConfig;

        private int defaultFontSize = 16;
        private float lineSpacing = 1.85f;
        private float paragraphSpacing = 1.275f;

        private boolean showHeader;
        private boolean showFooter;

        /**
         * Each Builder creates its own TextConfig here, so settings from separate Builders never
         * share one unless setTextConfig passes the same object.
         */
        public Builder() {
            columnCount = 3;
            textConfig = new TextConfig();
        }

        public Builder setDecorator(BookInfo decorator) {
            this.decorator = decorator;
            return this;
        }

        public Builder setDataDirectory(String dataDirectory) {
            this.dataDirectory = dataDirectory;
            return this;
        }

        public Builder setShowHeader(boolean showHeader) {
            this.showHeader = showHeader;
            return this;
        }

        public Builder setShowFooter(boolean showFooter) {
            this.showFooter = showFooter;
            return this;
        }

        public Builder setCacheDirectory(String cacheDirectory) {
            this.cacheDirectory = cacheDirectory;
            return this;
        }

        public Builder setParagraphSpacing(float paragraphSpacing) {
            this.paragraphSpacing = paragraphSpacing;
            return this;
        }

        /**
         * 设置新的默认字体大小
         */
        public Builder setDefaultFontSize(int defaultFontSize) {
            this.defaultFontSize = defaultFontSize;
            return this;
        }

        public Builder setLineSpacing(float lineSpacing) {
            this.lineSpacing = lineSpacing;
            return this;
        }

        /**
         * Stored by reference; passing null makes getTextConfig return null on the built settings.
         */
        public Builder setTextConfig(TextConfig textConfig) {
            this.textConfig = textConfig;
            return this;
        }

        public ReaderSettings build() {
            return new ReaderSettings(this);
        }

    }

}
