/*
 * Shows a welfare row from an ItemInfo: an icon, a title and a description inflated from a fixed
 * layout. setData stores the item and copies its fields into the views without changing any
 * visibility, and getViewData returns that item. Unlike PersonalItemView, it has no red point,
 * lines or gaps.
 */
package com.bravadex.tmreader.business.personal;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnetro.android.main.R;

public class WelfareItemView extends LinearLayout implements ItemView{

    private ImageView iconView;
    private TextView titleView;
    private TextView descriptionView;
    private ItemInfo itemInfo;

    public WelfareItemView(Context context) {
        super(context);
        init(context);
    }

    /**
     * initView must follow the inflate so the lookups find the inflated children.
     */
    private void init(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_personal_item_welfare, this, true);
        findViewById(R.id.item_content_container).setBackgroundResource(R.drawable.bg_common_item_selector);
        initView();
    }

    private void initView() {
        iconView = findViewById(R.id.item_icon);
        titleView = findViewById(R.id.item_title);
        descriptionView = findViewById(R.id.item_description);
    }

    @Override
    public void setData(ItemInfo itemInfo) {
        this.itemInfo = itemInfo;
        Drawable iconDrawable = itemInfo.getIconDrawable();
        iconView.setImageDrawable(iconDrawable);
        titleView.setText(itemInfo.getTitle());
        descriptionView.setText(itemInfo.getSubtitle());
    }

    @Override
    public ItemInfo getViewData() {
        return itemInfo;
    }



    /**
     * Updates only the visible text. The stored item keeps its own title.
     */
    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    @Override
    public void hideRedPoint() {

    }
}
