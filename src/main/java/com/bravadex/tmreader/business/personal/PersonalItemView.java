/*
 * Renders one personal-page row from an ItemInfo by inflating a fixed layout into itself and
 * switching its parts on or off. Construction inflates the layout first and then looks up the
 * child views, so the view fields are set before any setData call. setData stores the item and
 * derives every visibility from it, and getViewData returns that stored item. This lets a list
 * owner find the row for a given item type and bind it again.
 */
package com.bravadex.tmreader.business.personal;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravadex.android.utils.CommonUtils;
import com.melnetro.android.main.R;

public class PersonalItemView extends LinearLayout implements ItemView {
    private ItemInfo itemInfo;
    private ImageView iconView;
    private TextView titleView;
    private TextView detailView;
    private TextView buttonView;
    private ImageView arrowView;
    private View topLineView;
    private ImageView redPointView;
    private View marginBottomLineView;
    private View bottomLineView;
    private View gapView;
    private View topGapView;

    public PersonalItemView(Context context) {
        super(context);
        init(context);
    }

    /**
     * The layout is attached to this LinearLayout itself. The 53dp minimum height is converted to
     * pixels for the current display density. initView must run after the inflate, because the
     * lookups only find children that already exist.
     */
    private void init(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_personal_item, this, true);
        setBackgroundResource(R.color.common_white);
        setMinimumHeight(CommonUtils.dip2px(context, 53.0f));
        findViewById(R.id.item_content_container).setBackgroundResource(R.drawable.bg_common_item_selector);
        initView();
    }

    private void initView() {
        iconView = findViewById(R.id.item_icon);
        titleView = findViewById(R.id.item_title);
        detailView = findViewById(R.id.item_detail);
        buttonView = findViewById(R.id.item_button);
        arrowView = findViewById(R.id.item_arrow);
        topLineView = findViewById(R.id.item_top_line);
        redPointView = findViewById(R.id.red_point);
        marginBottomLineView = findViewById(R.id.item_margin_bottom_line);
        bottomLineView = findViewById(R.id.item_bottom_line);
        gapView = findViewById(R.id.item_gap);
        topGapView = findViewById(R.id.item_top_gap);
    }

    @Override
    public void setData(ItemInfo data) {
        this.itemInfo = data;
        Drawable iconDrawable = this.itemInfo.getIconDrawable();
        iconView.setImageDrawable(iconDrawable);
        if (TextUtils.isEmpty(data.getTitle())) {
            titleView.setVisibility(GONE);
        } else {
            titleView.setVisibility(VISIBLE);
            titleView.setText(data.getTitle());
            // The red point is only updated when a title exists; with an empty title its
            // visibility is left as it was.
            if (data.isToggleOn()) {
                redPointView.setVisibility(VISIBLE);
            } else {
                redPointView.setVisibility(GONE);
            }
        }

        if (TextUtils.isEmpty(data.getSubtitle())) {
            detailView.setVisibility(GONE);
        } else {
            detailView.setVisibility(VISIBLE);
            detailView.setText(data.getSubtitle());
        }

        if (TextUtils.isEmpty(data.getHint())) {
            // Clearing the listener keeps a reused row from running the click action of an item it
            // showed earlier.
            buttonView.setVisibility(GONE);
            buttonView.setOnClickListener(null);
        } else {
            buttonView.setVisibility(VISIBLE);
            buttonView.setText(data.getHint());
            buttonView.setOnClickListener(data.getClickListener());
        }

        // Arrow, top line, gap and top gap follow isVisible, isBadgeVisible, isDotVisible and
        // isEnabled, in that order.
        arrowView.setVisibility(data.isVisible() ? VISIBLE : GONE);
        topLineView.setVisibility(data.isBadgeVisible() ? VISIBLE : GONE);
        // NONE hides both lines, MARGIN_LINE shows only the inset line, and any other type shows
        // the full-width line.
        if (data.getBottomLineType() == ItemInfo.ItemBottomLineType.NONE) {
            bottomLineView.setVisibility(GONE);
            marginBottomLineView.setVisibility(GONE);
        } else if (data.getBottomLineType() == ItemInfo.ItemBottomLineType.MARGIN_LINE) {
            bottomLineView.setVisibility(GONE);
            marginBottomLineView.setVisibility(VISIBLE);
        } else {
            bottomLineView.setVisibility(VISIBLE);
            marginBottomLineView.setVisibility(GONE);
        }
        gapView.setVisibility(data.isDotVisible() ? VISIBLE : GONE);
        topGapView.setVisibility(data.isEnabled() ? VISIBLE : GONE);
    }

    @Override
    public ItemInfo getViewData() {
        return itemInfo;
    }

    @Override
    public void hideRedPoint() {
        redPointView.setVisibility(GONE);
    }

    /**
     * Changes only the text. Visibility and the stored item stay as they are.
     */
    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }
}
