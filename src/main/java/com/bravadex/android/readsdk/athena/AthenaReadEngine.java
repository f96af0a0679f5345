/*
 * Wraps the static Athena native engine behind the ReadEngine interface as one lazily created
 * instance, turning reader settings into Athena style, font, color and option calls and turning
 * Athena results into SDK objects through DataConverter. initEngine must run first because it
 * stores the ReaderSettings that applyConfig and the style helpers read, and applyConfig must run
 * before updateConfig because it builds the styleParam that later updates change and resubmit.
 * updateConfig compares incoming ReaderSettings2 values with the readingState snapshot, re-applies
 * only the groups that differ and then records the new values. Handles from openBook and
 * createBook are tracked so destroy shuts the native engine down only when none remain open. The
 * setters return 0 on success and a negative code for the first Athena call that failed.
 */
package com.bravadex.android.readsdk.athena;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.text.TextUtils;

import com.bravadex.android.readsdk.api.Bookmark;
import com.bravadex.android.readsdk.api.BookInfo;
import com.bravadex.android.readsdk.api.ChapterInfo;
import com.bravadex.android.readsdk.api.ChapterResource;
import com.bravadex.android.readsdk.api.CryptoParams;
import com.bravadex.android.readsdk.api.ImageHolder;
import com.bravadex.android.readsdk.api.ReaderSettings;
import com.bravadex.android.readsdk.api.ReaderSettings2;
import com.bravadex.android.readsdk.api.SdkConfig;
import com.bravadex.android.readsdk.api.SdkSelectionInfo;
import com.bravadex.android.readsdk.api.SentenceInfo;
import com.bravadex.android.readsdk.api.TocItem;
import com.bravadex.android.readsdk.content.ReadController;
import com.bravadex.android.readsdk.exception.BookEmptyException;
import com.bravadex.android.readsdk.exception.LocalBookOpenException;
import com.bravadex.android.readsdk.exception.LocalFileNotFoundException;
import com.bravadex.android.readsdk.exception.NotSupportedFormatException;
import com.bravadex.android.readsdk.exception.ReadParserException;
import com.bravadex.android.readsdk.util.DisplayUtils;
import com.bravadex.android.readsdk.util.FontUtils;
import com.bravadex.android.readsdk.util.LazyValue;
import com.bravadex.android.readsdk.util.SdkUtils;
import com.bravadex.athena.Athena;
import com.bravadex.athena.DataObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds no per-book state beyond the handle list; each book-level call takes the native book id
 * from the ReadController, so several books can share this engine.
 */
public class AthenaReadEngine implements ReadEngine {

    /**
     * Handles of books opened through this engine, with no duplicates; a copy-on-write list lets
     * register, unregister and the emptiness check in destroy run from different threads without
     * external locking.
     */
    private final CopyOnWriteArrayList<Long> openBookHandles = new CopyOnWriteArrayList<>();
    private ReaderSettings readConfig;
    /**
     * Lazily created and reused by both openLocalBookInternal and generateChapters; after each
     * native call its errorCode is read only after updateData, and releaseEngine sends it command
     * 2.
     */
    private DataObject.AthFuncCtrl fc;
    /**
     * Built afresh in applyStyleParams and then only mutated and resubmitted by updateConfig, so
     * any style change made before applyConfig has run would hit a null reference.
     */
    private DataObject.AthStyleParam styleParam;
    /**
     * Created in applyBaseOptions only when the ReaderSettings carry a text config; every title
     * helper below writes into its chTitle, so they all assume that text config exists.
     */
    private DataObject.AthTextStyleParam textStyleParam;
    /**
     * Stays null unless the footer flag was seen; drawPageOverlay passes it as is, so without a
     * footer the overlay render gets no extra options.
     */
    private DataObject.AthRenderEx renderEx;
    /**
     * Screen metrics are read once when the instance is built, so the app context must be
     * available before the first getInstance call.
     */
    private int densityDpi = DisplayUtils.getDensityDpi(SdkConfig.getAppContext());
    private float density = DisplayUtils.getDensity(SdkConfig.getAppContext());
    /**
     * Snapshot of the last applied ReaderSettings2 values; updateConfig diffs against it to decide
     * which groups of native calls to repeat.
     */
    private final ReaderSettings2 readingState = new ReaderSettings2();

    /**
     * Shared holder behind getInstance; its create hook ignores the arguments and always builds a
     * fresh engine through the private constructor.
     */
    private static LazyValue<AthenaReadEngine> instancePool = new LazyValue() {

        protected AthenaReadEngine newInstance(Object... params) {
            return new AthenaReadEngine();
        }

        @Override
        protected Object create(Object[] argv) {
            return newInstance(argv);
        }
    };


    private AthenaReadEngine() {

    }

    /**
     * Package-private, so only code in this package can obtain the shared engine.
     */
    static ReadEngine getInstance() {
        return instancePool.get();
    }

    @Override
    public int initEngine(ReaderSettings settings) {
        this.readConfig = settings;
        boolean ret = Athena.athInitEngine(settings.getCacheDirectory(), settings.getDataDirectory());
        if (!ret) {
            return -1;
        }

        return 0;
    }

    /**
     * Header and footer flags are only ever switched on here: a false header flag leaves option 5
     * as it was, and a false footer flag leaves renderEx untouched.
     */
    private void applyRenderFlags(ReaderSettings settings) {
        if (settings.isShowHeader()) {
            Athena.athSetEnumOption(5, 1);
        }

        if (settings.isShowFooter()) {
            if (null == renderEx) {
                renderEx = new DataObject.AthRenderEx();
            }

            // ORs bit value 2 into renderEx so repeated calls keep any other bits already set.
            renderEx.renderOptions |= 2;
        }
    }

    /**
     * Pushes the settings that do not vary per reading session: base font size, column count as
     * option 4 (failure gives -6), header and footer flags, sentence-selection mode using the top
     * and right margins, and the default text style (failure gives -9).
     */
    private int applyBaseOptions(ReaderSettings settings) {
        Athena.athSetBaseFontSize(settings.getDefaultFontSize());
        if (!Athena.athSetEnumOption(4, settings.getColumnCount())) {
            return -6;
        }

        applyRenderFlags(settings);

        Athena.athSetSentenceSelectMode(
                DataObject.AthSentenceSelectMode.BY_SENTENCE,
                settings.getTopMargin(), settings.getRightMargin());
        // The text config comes from readConfig rather than the parameter; the only caller passes
        // readConfig, so both are the same object.
        ReaderSettings.TextConfig textConfig = readConfig.getTextConfig();
        if (null != textConfig) {
            textStyleParam = DataConverter.convertTextStyle(textConfig);
            if (!Athena.athSetTextDefaultStyle(textStyleParam)) {
                return -9;
            }
        }

        return 0;
    }

    @Override
    public int applyConfig(ReaderSettings2 settings) {
        if (null == settings) {
            return -8;
        }

        int ret = applyBaseOptions(readConfig);
        if (ret != 0) {
            return ret;
        }

        // The snapshot is copied before the font resolvers rewrite font and color names on
        // settings, so readingState keeps the values as passed in.
        readingState.copyFrom(settings);
        resolveFontName(settings);
        resolveWesternFont(settings);
        applyOrientation(settings);

        ret = applyLayoutMode(settings);
        if (ret != 0) {
            return ret;
        }

        return applyStyleParams(settings);
    }

    /**
     * Registers the extra font paths and picks the main font name. The value from getHeaderText is
     * treated as the current font path and added to the list if missing. A registered path equal
     * to it sets both the font name and the text color; otherwise the first other path that
     * registers becomes the fallback. Example: paths [a.ttf, b.ttf] with header b.ttf register
     * both and use b's name; with an empty header and a.ttf failing, b's name is the fallback.
     */
    private void resolveFontName(ReaderSettings2 settings) {
        List<String> fontPathList = settings.getExtraFontPaths();
        String currentFontName = settings.getHeaderText();
        if (!TextUtils.isEmpty(currentFontName)
                && !fontPathList.contains(currentFontName)) {
            fontPathList.add(currentFontName);
        }

        // The list can only be empty here when getHeaderText was empty too, and then the platform
        // CJK font name is used when one exists; otherwise settings are left unchanged.
        if (fontPathList.isEmpty()) {
            currentFontName = FontUtils.getCjkFontName();
            if (!TextUtils.isEmpty(currentFontName)) {
                settings.setFontName(currentFontName);
                settings.setTextColor(currentFontName);
            }
            return;
        }

        String cjkFontName = "";
        boolean isCurrentFont = false;

        // Every non-empty path is passed to addFont, including those that are not chosen, so all
        // listed fonts end up registered with Athena.
        for (String fontPath : fontPathList) {
            if (TextUtils.isEmpty(fontPath)) {
                continue;
            }

            String fontName = addFont(fontPath);
            if (TextUtils.isEmpty(fontName)) {
                continue;
            }

            if (TextUtils.equals(fontPath, currentFontName)) {
                settings.setFontName(fontName);
                settings.setTextColor(fontName);
                isCurrentFont = true;
            } else if (TextUtils.isEmpty(cjkFontName)) {
                cjkFontName = fontName;
            }
        }

        // When nothing matched and nothing else registered, the fallback is the empty string,
        // which later makes applyFonts return -2.
        if (!isCurrentFont) {
            settings.setFontName(cjkFontName);
            settings.setTextColor(cjkFontName);
        }
    }

    /**
     * Same selection scheme as resolveFontName, applied to the system font paths and keyed on
     * whatever getTextColor holds after resolveFontName wrote it; only the text color is replaced
     * with the chosen registered name.
     */
    private void resolveWesternFont(ReaderSettings2 settings) {
        List<String> fontPathList = settings.getSystemFontPaths();
        String currentColorName = settings.getTextColor();
        if (!TextUtils.isEmpty(currentColorName)
                && !fontPathList.contains(currentColorName)) {
            fontPathList.add(currentColorName);
        }

        String westenFontName = "";
        boolean isCurrentFont = false;

        for (String fontPath : fontPathList) {
            if (TextUtils.isEmpty(fontPath)) {
                continue;
            }

            String fontName = addFont(fontPath);
            if (TextUtils.isEmpty(fontName)) {
                continue;
            }

            if (TextUtils.equals(fontPath, currentColorName)) {
                settings.setTextColor(fontName);
                isCurrentFont = true;
            } else if (TextUtils.isEmpty(westenFontName)) {
                westenFontName = fontName;
            }
        }

        if (!isCurrentFont) {
            settings.setTextColor(westenFontName);
        }
    }

    /**
     * Builds a new styleParam and submits it in stages: colors, fonts, margins, line height and
     * paragraph gap, line-height scale, zoom, title margin, title spacing, then the background
     * image as resource type 1. Error codes are -10 for colors, -9 for the text style, -2 for a
     * missing font name, -4 for the default style and -7 for zoom.
     */
    private int applyStyleParams(ReaderSettings2 settings) {
        int ret = applyColors(settings);
        if (ret != 0) {
            return ret;
        }

        styleParam = new DataObject.AthStyleParam();
        styleParam.align = readConfig.getLeftMargin();
        DataObject.AthLineAdjustParam lineAdjust = new DataObject.AthLineAdjustParam();
        // Allows each line to be stretched or squeezed by at most 0.05 when the engine adjusts
        // line spacing.
        lineAdjust.maxMinus = 0.05f;
        lineAdjust.maxPlus = 0.05f;
        styleParam.lineAdjust = lineAdjust;

        ret = applyFonts(settings);
        if (ret != 0) {
            return ret;
        }

        updateMargins(settings);

        styleParam.lineHeight = readConfig.getLineSpacing();
        styleParam.paraGap = readConfig.getParagraphSpacing();

        // The return value is not checked here, unlike applyLineZoom where the same call failing
        // gives -4.
        Athena.athSetLineHeightScale(settings.getLineSpacingScale());

        if (!Athena.athSetDefaultStyle(styleParam)) {
            return -4;
        }

        if (!Athena.athSetZoom(density, settings.getLetterSpacing())) {
            return -7;
        }

        updateTitleMargin(settings);

        ret = applyTitleSpacing(settings);
        if (ret != 0) {
            return ret;
        }

        // Runs last and reports nothing; a missing or empty background path is skipped silently
        // inside addResource.
        addResource(1, settings.getBackgroundPath());
        return 0;
    }

    @Override
    public int updateConfig(ReaderSettings2 settings) {
        if (null == settings) {
            return -8;
        }

        if (readingState.isPageTurnModeChanged(settings)) {
            applyOrientation(settings);
            readingState.setPageTurnModeValue(settings.getPageTurnMode());
        }

        int ret;
        // The new direction is recorded even when applying it fails, so a failed direction change
        // is not retried on the next update.
        if (readingState.isPageDirectionChanged(settings)) {
            ret = applyLayoutMode(settings);
            readingState.setPageDirectionValue(settings.getPageDirection());
            if (ret != 0) {
                return ret;
            }
        }

        // Registers only font paths that are new compared with the snapshot; this runs before
        // applyChanges so a newly listed font file is already known when the font group is
        // re-applied.
        addFontsFromLists(settings);

        if (readingState.isPageSizeChanged(settings)) {
            setScreenSize(settings.getPageWidth(), settings.getPageHeight());
            readingState.setPageWidth(settings.getPageWidth());
            readingState.setPageHeight(settings.getPageHeight());
        }
        // Copied unconditionally and before applyChanges, because addCustomFont reads the progress
        // offset from readingState to choose the font replacement mode.
        readingState.setProgressOffset(settings.getProgressOffset());

        return applyChanges(settings);
    }

    /**
     * getNew* return the paths not yet seen; the stored list is replaced with the full incoming
     * list only when at least one new path exists.
     */
    private void addFontsFromLists(ReaderSettings2 settings) {
        List<String> preFontPathList = readingState.getNewExtraFontPaths(settings);
        if (preFontPathList != null && !preFontPathList.isEmpty()) {
            for (String fontPath : preFontPathList) {
                if (!TextUtils.isEmpty(fontPath)) {
                    addFont(fontPath);
                }
            }
            readingState.setExtraFontPaths(settings.getExtraFontPaths());
        }

        List<String> preFontList = readingState.getNewSystemFontPaths(settings);
        if (preFontList != null && !preFontList.isEmpty()) {
            for (String fontPath : preFontList) {
                if (!TextUtils.isEmpty(fontPath)) {
                    addFont(fontPath);
                }
            }
            readingState.setSystemFontPaths(settings.getSystemFontPaths());
        }
    }

    /**
     * Page direction is mapped through DataConverter and set as option 1; a rejected value gives
     * -6.
     */
    private int applyLayoutMode(ReaderSettings2 settings) {
        int directionOption = DataConverter.mapStyleOption(settings.getPageDirection());
        if (!Athena.athSetEnumOption(1, directionOption)) {
            return -6;
        }

        return 0;
    }

    /**
     * Page-turn mode 1 selects render mode 0; every other mode, including unknown values, selects
     * render mode 1.
     */
    private void applyOrientation(ReaderSettings2 settings) {
        int mode = settings.getPageTurnMode();
        if (mode == 1) {
            setRenderMode(0);
        } else {
            setRenderMode(1);
        }
    }

    /**
     * Applies the remaining changed groups in order: colors, background, line and letter spacing,
     * font, layout. Colors and font record their new values even when applying fails, while
     * spacing values are recorded only after both native calls succeed, so a failed spacing change
     * is attempted again next time.
     */
    private int applyChanges(ReaderSettings2 settings) {
        if (readingState.isColorChanged(settings)) {
            int ret = applyColors(settings);
            readingState.setBgColor(settings.getBgColor());
            // Font size and paragraph indent belong to the color group because applyColors passes
            // the font size to the native color call and uses the paragraph indent as the title
            // color.
            readingState.setFontSize(settings.getFontSize());
            readingState.setParagraphIndent(settings.getParagraphIndent());

            if (ret != 0) {
                return ret;
            }
        }

        if (readingState.isBackgroundPathChanged(settings)) {
            addResource(1, settings.getBackgroundPath());
            readingState.setBackgroundPath(settings.getBackgroundPath());
        }

        if (readingState.isLineSpacingScaleChanged(settings)
                || readingState.isLetterSpacingChanged(settings)) {
            int ret = applyLineZoom(settings);
            if (ret != 0) {
                return ret;
            }

            ret = applyTitleSpacing(settings);
            if (ret != 0) {
                return ret;
            }

            readingState.setLineSpacingScale(settings.getLineSpacingScale());
            readingState.setLetterSpacing(settings.getLetterSpacing());
        }

        if (readingState.isFontChanged(settings)) {
            int ret = addCustomFont(settings);
            readingState.setHeaderText(settings.getHeaderText());
            readingState.setFontName(settings.getFontName());
            readingState.setTextColor(settings.getTextColor());
            readingState.setSecondaryColor(settings.getSecondaryColor());

            if (ret != 0) {
                return ret;
            }
        }

        // Margins and the title top margin are only written into the cached style objects, so both
        // default styles must be resubmitted afterwards for the change to take effect.
        if (readingState.isLayoutChanged(settings)) {
            updateMargins(settings);

            updateTitleMargin(settings);
            readingState.setPaddingLeft(settings.getPaddingLeft());
            readingState.setPaddingRight(settings.getPaddingRight());
            readingState.setPaddingTop(settings.getPaddingTop());
            readingState.setPaddingBottom(settings.getPaddingBottom());
            readingState.setParagraphSpacing(settings.getParagraphSpacing());
            readingState.setLineSpacing(settings.getLineSpacing());

            if (!Athena.athSetDefaultStyle(styleParam)) {
                return -4;
            }

            if (!Athena.athSetTextDefaultStyle(textStyleParam)) {
                return -9;
            }
        }


        return 0;
    }

    /**
     * Title top margin in pixels is the configured fixed margin plus paragraph spacing scaled by
     * density and truncated. Example: 20 plus (int)(4 * 2.75) = 20 + 11 = 31.
     */
    private void updateTitleMargin(ReaderSettings2 settings) {
        textStyleParam.chTitle.fixedTopMarginPx = readConfig.getTextConfig().getFixedTopMarginPx()
                + (int) (settings.getParagraphSpacing() * density);
    }


    /**
     * Sets the default colors with the font size value as the first argument and the background
     * color as the second, then uses the paragraph indent value as the chapter title color and
     * resubmits the text style.
     */
    private int applyColors(ReaderSettings2 settings) {
        int bgColor = settings.getBgColor();
        if (!Athena.athSetDefaultColor(settings.getFontSize(), bgColor)) {
            return -10;
        }
        textStyleParam.chTitle.color = settings.getParagraphIndent();
        if (!Athena.athSetTextDefaultStyle(textStyleParam)) {
            return -9;
        }

        return 0;
    }

    /**
     * Requires a non-empty main font name (otherwise -2). The main name goes to the CJK font slot
     * and the text color value to the Western slot, with a CJK indent of 2 and no Western indent,
     * and the title font is taken from the secondary color value.
     */
    private int applyFonts(ReaderSettings2 settings) {
        String fontName = settings.getFontName();
        String textColor = settings.getTextColor();
        if (TextUtils.isEmpty(fontName)) {
            return -2;
        }

        // Both references are deleted before the names are stored in styleParam; a null text color
        // is passed to the native call as is.
        Athena.athDeleteRef(fontName);
        Athena.athDeleteRef(textColor);
        styleParam.fontCJK = fontName;
        styleParam.fontWesten = textColor;
        styleParam.indentCJK = 2;
        styleParam.indentWesten = 0;

        if (!Athena.athSetDefaultStyle(styleParam)) {
            return -4;
        }

        textStyleParam.chTitle.fontName = settings.getSecondaryColor();
        if (!Athena.athSetTextDefaultStyle(textStyleParam)) {
            return -9;
        }

        return 0;
    }

    /**
     * Registers the font file named by getHeaderText and uses the returned name for both font
     * slots. Returns -2 when registration gives an empty name or when the replacement-font call
     * fails; in the second case the reference is not deleted.
     */
    private int addCustomFont(ReaderSettings2 settings) {
        String fontName = Athena.athAddFont(settings.getHeaderText());
        if (TextUtils.isEmpty(fontName)) {
            return -2;
        }

        settings.setFontName(fontName);
        settings.setTextColor(fontName);
        setFontParams(fontName);

        // The replacement mode is derived from the progress offset stored in readingState, which
        // updateConfig refreshed just before.
        if (!Athena.athSetReplaceFonts(
                DataConverter.toReplaceFontMode(readingState.getProgressOffset()),
                fontName, fontName)) {
            return -2;
        }

        Athena.athDeleteRef(fontName);
        return 0;
    }

    /**
     * Font names longer than six characters that start with "df" and end with " std" get option
     * bit value 2, all others 0. Example: "df sample std" gives 2, "df std" is too short and gives
     * 0.
     */
    private void setFontParams(String name) {
        DataObject.AthFontParam fp = new DataObject.AthFontParam();
        boolean isDevanagariFont = name != null
                && name.length() > 6
                && name.startsWith("df")
                && name.endsWith(" std");
        fp.optBits = isDevanagariFont ? 2 : 0;

        Athena.athSetFontParams(name, fp);
    }

    /**
     * Left margin is left padding plus paragraph spacing and top margin is top padding plus line
     * spacing, each truncated to int. Example: left padding 16.5 and paragraph spacing 4.0 give
     * 20.
     */
    private void updateMargins(ReaderSettings2 settings) {
        styleParam.margin = new DataObject.AthMargin(
                (int) (settings.getPaddingLeft() + settings.getParagraphSpacing()),
                (int) (settings.getPaddingTop() + settings.getLineSpacing()),
                (int) settings.getPaddingRight(),
                (int) settings.getPaddingBottom()
        );
    }

    /**
     * Line-height scale failure gives -4 and zoom failure gives -7; zoom always uses the screen
     * density captured at construction.
     */
    private int applyLineZoom(ReaderSettings2 settings) {
        if (!Athena.athSetLineHeightScale(settings.getLineSpacingScale())) {
            return -4;
        }

        if (!Athena.athSetZoom(density, settings.getLetterSpacing())) {
            return -7;
        }

        return 0;
    }

    /**
     * Title bottom margin is the line-spacing scale. The gap and size are divided by letter
     * spacing and are left unchanged when it is zero or negative. Example: scale 1.5, header ratio
     * 2 and letter spacing 1.2 give gap 1.5 * 2 / 1.2 = 2.5; indent ratio 0.6 gives size 0.6 / 1.2
     * = 0.5.
     */
    private int applyTitleSpacing(ReaderSettings2 settings) {
        textStyleParam.chTitle.bottomMargin = settings.getLineSpacingScale();
        if (settings.getLetterSpacing() > 0f) {
            textStyleParam.chTitle.hrGap = settings.getLineSpacingScale()
                    * readConfig.getTextConfig().getHeaderRatio()
                    / settings.getLetterSpacing();
        }
        if (settings.getLetterSpacing() > 0f) {
            textStyleParam.chTitle.hrSize = readConfig
                    .getTextConfig().getIndentRatio()
                    / settings.getLetterSpacing();
        }

        if (!Athena.athSetTextDefaultStyle(textStyleParam)) {
            return -9;
        }

        return 0;
    }

    @Override
    public void destroy() {
        if (openBookHandles.isEmpty()) {
            releaseEngine();
        }
    }

    /**
     * Modes 1, 2 and 3 are passed through to option 7 unchanged; any other value, including 0 and
     * negatives, sets option 7 to 0.
     */
    public boolean setRenderMode(int mode) {
        switch (mode) {
            case 1:
                return Athena.athSetEnumOption(7, 1);
            case 2:
                return Athena.athSetEnumOption(7, 2);
            case 3:
                return Athena.athSetEnumOption(7, 3);
            default:
                return Athena.athSetEnumOption(7, 0);
        }
    }

    /**
     * Returns the name Athena registers for the font file; callers treat an empty result as
     * failure.
     */
    public String addFont(String filepath) {
        return Athena.athAddFont(filepath);
    }

    @Override
    public String resolvePath(String path) {
        return Athena.athAddCJKFont(path);
    }

    @Override
    public long openBook(String bookPath, CryptoParams cryptoParams) throws LocalBookOpenException {
        long handle = openLocalBookInternal(bookPath, cryptoParams);
        registerBook(handle);

        return handle;
    }

    private void registerBook(long handle) {
        // contains and add autobox the long; the check keeps the list free of duplicates when the
        // same handle is returned twice.
        if (!openBookHandles.contains(handle)) {
            openBookHandles.add(handle);
        }
    }

    private void unregisterBook(long handle) {
        // The long argument boxes to Long and selects remove(Object), so the handle is removed by
        // value, not treated as an index.
        openBookHandles.remove(handle);
    }

    @Override
    public boolean openChapter(ReadController readController, CryptoParams cryptoParams) {
        DataObject.AthDecryptKey decryptKey = cryptoParams != null ?
                new DataObject.AthDecryptKey(cryptoParams.method,
                        cryptoParams.key, cryptoParams.ex) : null;
        return Athena.athUpdateDecryptKey(readController.getBookId(),
                decryptKey);
    }

    private long openLocalBookInternal(String bookPath, CryptoParams cryptoParams) throws LocalBookOpenException {
        DataObject.AthDecryptKey decryptKey = cryptoParams != null ?
                new DataObject.AthDecryptKey(cryptoParams.method,
                        cryptoParams.key, cryptoParams.ex) : null;

        if (null == fc) {
            fc = new DataObject.AthFuncCtrl();
        }
        // The fourth argument is the shared control object; its errorCode is only valid after
        // updateData copies it back.
        long handle = Athena.athOpenLocalBook(bookPath, decryptKey, null, fc);

        fc.updateData();
        // Error codes -7, -6, -5 and -4 become typed exceptions; any other code, including other
        // negatives, returns the handle unchanged.
        switch (fc.errorCode) {
            case -7:
                throw new BookEmptyException();
            case -6:
                throw new ReadParserException();
            case -5:
                throw new NotSupportedFormatException();
            case -4:
                throw new LocalFileNotFoundException();
            default:
                break;
        }

        return handle;
    }

    @Override
    public long createBook(String cachePath, String bookPath, int firstIndex, int lastIndex) {
        long handle = Athena.athOpenCachedBook(lastIndex, cachePath, firstIndex, bookPath);
        registerBook(handle);

        return handle;
    }

    @Override
    public void releaseHandle(long handle) {
        // Option 6 is raised to 1 only for the duration of the close call and then set back to 0.
        Athena.athSetEnumOption(6, 1);
        Athena.athCloseBook(handle);
        Athena.athSetEnumOption(6, 0);

        // Unregisters after closing, so a later destroy can see the list empty.
        unregisterBook(handle);
    }

    /**
     * Sends command 2 to the shared control object before the native engine is destroyed, then
     * clears the holder that getInstance reads from.
     */
    private void releaseEngine() {
        if (fc != null) {
            fc.setCmd(2);
        }

        Athena.athDestroyEngine();
        instancePool.clear();
    }

    /**
     * Quietly ignores empty paths and files that do not exist on disk; the type is mapped through
     * DataConverter, the source type is 0, and success or failure is only logged in debug builds,
     * never returned.
     */
    public void addResource(int type, String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }

        File file = new File(path);
        if (!file.exists()) {
            return;
        }

        boolean isEmptyPath = TextUtils.isEmpty(path);
        if (isEmptyPath) {
            return;
        }

        DataObject.AthResParam resParam = new DataObject.AthResParam();
        resParam.resType = DataConverter.mapHeaderOption(type);
        resParam.srcType = 0;
        resParam.localPath = path;
        boolean ret = Athena.athAddRes(resParam);
        if (ret) {
            if (SdkConfig.DEBUG) {
                SdkUtils.log(path + "load success");
            }
        } else {
            if (SdkConfig.DEBUG) {
                SdkUtils.log(path + "load failed");
            }
        }
    }

    @Override
    public int loadBook(ReadController readController) throws LocalBookOpenException {
        long bookHandle = readController.getBookId();
        int chapterSize = Athena.athGetChapterCount(bookHandle);
        if (0 == chapterSize) {
            chapterSize = generateChapters(bookHandle);
        }

        return chapterSize;
    }

    private int generateChapters(long handle) throws LocalBookOpenException {
        if (null == fc) {
            fc = new DataObject.AthFuncCtrl();
        }

        // The -1 argument is passed to the native chapter generator as is.
        int size = Athena.athGenerateChapters(handle, -1, fc);
        fc.updateData();
        switch (fc.errorCode) {
            case -7:
                throw new BookEmptyException();
            case -6:
                throw new ReadParserException();
            case -5:
                throw new NotSupportedFormatException();
            case -4:
                throw new LocalFileNotFoundException();
            default:
                break;
        }

        return size;
    }

    @Override
    public List<TocItem> getToc(ReadController readController) {
        ArrayList<DataObject.AthToc> list =
                Athena.athGetToc(readController.getBookId());
        List<TocItem> resultList = new ArrayList<>();
        if (null == list || list.isEmpty()) {
            return resultList;
        }

        for (DataObject.AthToc toc : list) {
            TocItem item = DataConverter.convertToc(toc);
            if (null == item) {
                continue;
            }

            if (item.getChapterIndex() < 0) {
                int size = resultList.size();
                if (size > 0) {
                    item.setChapterIndex(resultList.get(size - 1).getChapterIndex());
                } else {
                    item.setChapterIndex(0);
                }
            }

            resultList.add(item);
        }

        return resultList;
    }

    /**
     * The same dpi value is used for both axes.
     */
    public void setScreenSize(int width, int height) {
        Athena.athSetScreen(width, height, densityDpi, densityDpi);
    }

    @Override
    public String getPageText(ReadController readController, int chapterIndex,
                              int pageIndex, int selectMode) {
        if (selectMode == 2) {
            DataObject.AthBookmark bookmark = Athena.athGetBookmark(readController.getBookId(),
                                            chapterIndex, pageIndex,
                                            readController.getScroll(), selectMode);
            if (bookmark != null && !TextUtils.isEmpty(bookmark.data)) {
                    return bookmark.data;
            }
        } else if (selectMode == 1) {
            List<DataObject.AthSentenceStruct> selectLists = getSentencesInRect(readController, chapterIndex, pageIndex);
            if (selectLists != null && selectLists.size() > 0) {
                StringBuilder builder = new StringBuilder();
                for (DataObject.AthSentenceStruct struct : selectLists) {
                    builder.append(struct.data);
                }

                return builder.toString();
            }
        }
        return "";
    }

    @Override
    public List<SentenceInfo> getSentences(ReadController readController, int chapterIndex,
                                           int pageIndex) {
        List<DataObject.AthSentenceStruct> lists =
                getSentencesInRect(readController, chapterIndex, pageIndex);
        return DataConverter.convertSentences(lists);
    }

    /**
     * The rectangle spans the page size last recorded in readingState, so it only covers the page
     * after a size has been copied in by applyConfig or updateConfig.
     */
    private List<DataObject.AthSentenceStruct> getSentencesInRect(ReadController readController,
                                                                  int chapterIndex, int pageIndex) {
        DataObject.AthRectArea area = new DataObject.AthRectArea(0, 0,
                readingState.getPageWidth(), readingState.getPageHeight());
        List<DataObject.AthSentenceStruct> selectLists
                = Athena.athGetSelectedSentencesByRect(
                readController.getBookId(), chapterIndex, pageIndex, area);
        return selectLists;
    }

    @Override
    public List<Rect> getRectsInArea(ReadController readController, int chapterIndex, int pageIndex, float touchX, float touchY) {
        return DataConverter.convertSentenceRects(
                Athena.athGetSelectedSentencesByPoint(readController.getBookId(), chapterIndex, pageIndex,
                        (int) touchX, (int) touchY, 1, 1));
    }

    @Override
    public List<Rect> getRectsBetween(ReadController readController, int chapterIndex, int pageIndex, Point start, Point end) {
        // The start and end points are passed as the two corners of the area without reordering.
        DataObject.AthRectArea athRectArea = new DataObject.AthRectArea(start.x, start.y, end.x, end.y);
        return DataConverter.convertLineRects(
                Athena.athGetSelectedLinesByRect(readController.getBookId(), chapterIndex, pageIndex, athRectArea));
    }

    @Override
    public SdkSelectionInfo getSelection(ReadController readController, int chapterIndex, int pageIndex, Point start, Point end) {
        DataObject.AthRectArea athRectArea = new DataObject.AthRectArea(start.x, start.y, end.x, end.y);
        return DataConverter.convertKeyPoints(Athena.athGetKeypointByRect(readController.getBookId(),
                chapterIndex, pageIndex, athRectArea));
    }

    @Override
    public List<Rect> getSelectionRects(ReadController readController, int chapterIndex, int pageIndex, int start, int end) {
        // Character offsets start and end within the chapter are turned into line rectangles, and
        // the converter keeps only those for the requested page.
        DataObject.AthKeyPoint keyPoint = new DataObject.AthKeyPoint(chapterIndex, start, end, null);
        return DataConverter.convertPageLineRects(
                Athena.athGetSelectedLinesByKeypoint(readController.getBookId(), keyPoint), pageIndex);
    }

    @Override
    public Bookmark createBookmark(ReadController readController, int chapterIndex, int pageIndex) {
        DataObject.AthBookmark bookmark = Athena.athGetBookmark(readController.getBookId(), chapterIndex, pageIndex, readController.getScroll(), 0);
        Bookmark res = new Bookmark();
        if (bookmark != null) {
            res.setChapterIndex(bookmark.context);
            res.setOffset(bookmark.position);
            res.setType(bookmark.bmType);
        } else {
            res.setChapterIndex(chapterIndex);
        }
        return res;
    }

    @Override
    public int getBookmarkIndex(ReadController readController, int chapterIndex, int pageIndex, int offset) {
        // The empty string fills the bookmark's data field, which the page lookup here does not
        // use.
        DataObject.AthBookmark bookmark = new DataObject.AthBookmark(pageIndex, chapterIndex, offset, "");
        return Athena.athGetChapterPageByBookmark(readController.getBookId(), bookmark);
    }

    @Override
    public void drawPage(ReadController readController, Bitmap bmp, int chapterIndex, int pageIndex) {
        DataObject.AthRenderEx ex = new DataObject.AthRenderEx();
        if (readingState.getPageTurnMode() == 1) {
            ex.renderOptions |= 4;
        } else {
            ex.renderOptions |= 0x14;
        }

        Athena.athRenderPage(readController.getBookId(), chapterIndex, pageIndex, bmp,
                null, ex, null);
    }

    @Override
    public void drawPageOverlay(ReadController readController, Bitmap bmp, int chapterIndex, int pageIndex) {
        Athena.athRenderPage(readController.getBookId(), chapterIndex, pageIndex, bmp,
                null, renderEx, null);
    }

    @Override
    public ChapterInfo getChapter(ReadController readController, int chapterIndex) {
        Athena.athPaginateChapter(readController.getBookId(), chapterIndex, null);
        return getChapterAt(readController, chapterIndex);
    }

    @Override
    public ChapterInfo getChapterByPage(ReadController readController, CachedChapter cp) {
        DataObject.AthCachedChapterData data = new DataObject.AthCachedChapterData();
        data.title = cp.getTitle();
        data.encoding = "UTF-8";
        data.dataSrcType = 3;
        data.dataString = cp.getContent();

        CryptoParams cryptoParams = cp.getCryptoParams();
        if (cryptoParams != null) {
            DataObject.AthDecryptKey decryptKey = new DataObject.AthDecryptKey(cryptoParams.method,
                    cryptoParams.key, cryptoParams.ex);
            data.key = decryptKey;
        }

        int pageCount = Athena.athPaginateCachedChapter(readController.getBookId(),
                cp.getChapterIndex(), data, null);

        ChapterInfo info = new ChapterInfo();
        info.setPageCount(pageCount);
        info.setTitle(cp.getTitle());
        info.setData(cp.getContent());
        info.setHeaderDisplayName(cp.getTitle());

        return info;
    }

    @Override
    public ChapterInfo getChapterSnapshot(ReadController readController, int chapterIndex) {
        Athena.athRepaginateChapter(readController.getBookId(), chapterIndex, null, null);
        return getChapterAt(readController, chapterIndex);
    }

    @Override
    public ChapterInfo getChapterAt(ReadController readController, int chapterIndex) {
        return DataConverter.convertChapterInfo(
                Athena.athGetChapterInfo(readController.getBookId(), chapterIndex));
    }

    @Override
    public void gotoChapter(ReadController readController, int chapterIndex) {
        Athena.athDepaginateChapter(readController.getBookId(), chapterIndex);
    }

    @Override
    public ImageHolder getClickedObject(ReadController readController, int chapterIndex,
                                        int pageIndex, float x, float y) {
        return DataConverter.convertObject(Athena.athGetObjectInfoByPos(
                readController.getBookId(), chapterIndex,
                pageIndex, 0, (int) x, (int) y));
    }

    @Override
    public List<ImageHolder.ImageInfo> getObjects(ReadController readController, int chapterIndex, int pageIndex) {
        List<DataObject.AthObject> objects
                = Athena.athGetObjectsInfo(readController.getBookId(), chapterIndex, pageIndex, 0);
        List<ImageHolder.ImageInfo> images = new ArrayList<>();
        if (null == objects) {
            return images;
        }

        for (DataObject.AthObject object : objects) {
            // only objects of type 3 are converted
            if (null == object || object.objectType != 3) {
                continue;
            }

            ImageHolder.ImageInfo image = DataConverter.convertObjectImage(object);
            if (null != image) {
                images.add(image);
            }
        }

        return images;
    }

    @Override
    public boolean setChapterInfo(ReadController readController, ChapterResource resource) {
        return Athena.athSaveCachedOnlineFile(readController.getBookId(), resource.getInnerPath(), resource.getLocalPath());
    }

    @Override
    public int findChapterIndex(ReadController readController, String resourceUrl) {
        return Athena.athGetChapterByURI(readController.getBookId(), resourceUrl);
    }

    @Override
    public int getChapterPosition(ReadController readController, String religiousUrl) {
        int direction = readingState.getPageDirection();

        if (direction == 0) {
            return Athena.athGetChapterPageByURI(readController.getBookId(), religiousUrl);
        }

        if (1 == direction) {
            DataObject.AthLine line = Athena.athGetLineByURL(readController.getBookId(), religiousUrl);
            if (line != null) {
                return line.startY;
            }
        }

        return 0;
    }

    @Override
    public void closeBook(ReadController readController) {
        int layoutOptions;
        // the layout option bits depend on the book's metadata options
        if (!applyConfig(readController)) {
            layoutOptions = 953;
            if (readConfig != null) {
                BookInfo decorator = readConfig.getDecorator();
                if (decorator != null) {
                    postCopyRightInfo(readController, decorator);
                }
            }
        } else {
            layoutOptions = 41;
        }
        Athena.athPostOpenEPubInitLayoutOptions(readController.getBookId(), layoutOptions);
    }

    @Override
    public boolean setFont(ReadController readController, String css, String fontId) {
        return Athena.athExportObjectRawData(readController.getBookId(), css, fontId);
    }

    /**
     * True only when the book metadata exists and its lowest metaOptions bit is set.
     */
    private boolean applyConfig(ReadController readController) {
        DataObject.AthBookMetaData metaData = Athena.athGetMetaData(readController.getBookId());
        return metaData != null && (metaData.metaOptions & 1) == 1;
    }

    private void postCopyRightInfo(ReadController readController, BookInfo bookInfo) {
        // 覆盖版权页
        DataObject.AthBookCopyRightPageInfo pageInfo = new DataObject.AthBookCopyRightPageInfo();
        pageInfo.title = bookInfo.getTitle();
        pageInfo.author = bookInfo.getAuthor();
        pageInfo.publisher = bookInfo.getPublisher();
        pageInfo.translator = bookInfo.getTranslator();
        pageInfo.pubTime = bookInfo.getPubTime();
        pageInfo.isbn = bookInfo.getIsbn();
        pageInfo.copyRightNotice = bookInfo.getCopyRightNotice();
        pageInfo.copyrightOwner = bookInfo.getSourceUrl();
        Athena.athPostOpenEPubSetReplaceCopyRightBeforeInitLayoutOptions(readController.getBookId(), pageInfo);
    }

}
