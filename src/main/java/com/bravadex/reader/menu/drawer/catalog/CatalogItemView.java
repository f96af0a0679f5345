/*
 * Draws one catalog row: a chapter title, a divider line and a lock icon, each indented by the
 * chapter's level. The owner sets the palette, night flag and disabled flag first and then calls
 * bind for each chapter. bind reads those stored fields, so a change to them appears only when the
 * row is bound again. Colors and the lock image are applied only when a palette has been set.
 */
package com.bravadex.reader.menu.drawer.catalog;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravadex.android.utils.DisplayUtils;
import com.bravadex.tmreader.reader.menu.R;
import com.bravadex.tmreader.reader.model.ChapterInfo;
import com.bravadex.tmreader.reader.theme.ThemePalette;

/**
 * 目录列表项视图
 */
public class CatalogItemView extends RelativeLayout {

    private Context mContext;
    private ThemePalette theme;
    private boolean styleDisabled;
    private boolean nightMode;
    private TextView nameText;
    private View dividerView;
    private ImageView lockIcon;
    /**
     * Left margins in pixels for level-1, level-2 and deeper rows, converted once from 20, 36 and
     * 52 dp.
     */
    private int level1Indent;
    private int level2Indent;
    private int level3Indent;

    public CatalogItemView(Context context) {
        this(context, null);
    }

    public CatalogItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CatalogItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        level1Indent = DisplayUtils.dip2px(mContext, 20.0F);
        level2Indent = DisplayUtils.dip2px(mContext, 36.0F);
        level3Indent = DisplayUtils.dip2px(mContext, 52.0F);

        LayoutInflater.from(context).inflate(R.layout.reader_catalog_item, this);
        nameText = (TextView) findViewById(R.id.catalogname_tv);
        dividerView = findViewById(R.id.line_v);
        lockIcon = (ImageView) findViewById(R.id.catalog_bag_iv);
    }

    public void setStyleDisable(boolean disable) {
        this.styleDisabled = disable;
    }

    public void applyTheme(ThemePalette theme, boolean isNightMode) {
        this.theme = theme;
        this.nightMode = isNightMode;
    }

    /**
     * big and sub are this row's group and child position, with sub -1 for a group row; curBig and
     * curSub are the selected pair. A null item returns at once, so a recycled row keeps its
     * previous content.
     */
    public void bind(ChapterInfo item, int big, int sub, int curBig, int curSub) {
        if (item == null) {
            return;
        }

        nameText.setText(item.getTitle());
        // Each flag tests for exactly 1. A start or end page, or a free chapter, counts as free,
        // and free or disabled rows hide the lock.
        boolean pageNumberExist = 1 == item.getWordCount();
        boolean start = 1 == item.getStartPage();
        boolean end = 1 == item.getEndPage();
        boolean free = start || end || item.isFree();
        // 不需要购买
        boolean notNeedBuy = free || styleDisabled;
        if (notNeedBuy) {
            lockIcon.setVisibility(GONE);
        } else {
            lockIcon.setVisibility(VISIBLE);
        }
        // A row counts as selected only when both indexes match, so group 3 (sub -1) is not
        // selected while child 3,0 is.
        boolean selected = big == curBig && sub == curSub;

        if (theme != null) {
            dividerView.setBackgroundColor(ContextCompat.getColor(mContext, theme.getButtonColor()));

            // The disabled style forces the secondary color and skips both the selection highlight
            // and the lock-image update.
            if (styleDisabled) {
                nameText.setTextColor(ContextCompat.getColor(mContext, theme.getSubTextColor())); // 禁用
            } else {
                if (pageNumberExist) { // 目录页码存在
                    nameText.setTextColor(ContextCompat.getColor(mContext, theme.getSubTextColor()));
                } else {
                    nameText.setTextColor(ContextCompat.getColor(mContext, theme.getLinkColor()));
                }
                // This replaces the color set just above, so a selected row uses the main text
                // color whatever its page flag.
                if (selected) {
                    nameText.setTextColor(ContextCompat.getColor(mContext, theme.getTextColor()));
                }
                int lockResId = nightMode ? R.drawable.reader_catalog_lock_dark : R.drawable.reader_catalog_lock_light;
                lockIcon.setImageResource(lockResId);
            }
        }

        LayoutParams nameParams = (LayoutParams) nameText.getLayoutParams();
        LayoutParams dividerParams = (LayoutParams) dividerView.getLayoutParams();

        // Only the first group row (0, -1) hides its divider; the child rows of group 0 keep
        // theirs.
        if (big == 0 && sub == -1) { // 第一个按钮，无分隔线
            dividerView.setVisibility(GONE);
        } else {
            dividerView.setVisibility(VISIBLE);
        }
        // 根据章节级别设置偏移
        if (item.getLevel() == 1) {// 一级目录
            dividerParams.leftMargin = level1Indent;
            nameParams.leftMargin = level1Indent;
        } else if (item.getLevel() == 2) {// 二级目录
            nameParams.leftMargin = level2Indent;
            dividerParams.leftMargin = level2Indent;
        } else {
            nameParams.leftMargin = level3Indent;
            dividerParams.leftMargin = level3Indent;
        }
    }

}
