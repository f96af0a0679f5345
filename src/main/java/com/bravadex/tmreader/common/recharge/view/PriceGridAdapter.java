/*
 * Supplies the cells of a grid of recharge prices. Each cell shows an amount and a bonus,
 * highlights the one chosen price, and shows or hides left and right divider views by its column.
 * The adapter keeps its own copy of the price list and the selected price, and each setter that
 * changes them calls notifyDataSetChanged so the grid rebinds. Column count and night mode reach a
 * cell view only when that cell is first created, so they need to be set before the grid builds
 * its views.
 */
package com.bravadex.tmreader.common.recharge.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravadex.tmreader.common.recharge.model.RechargePrice;
import com.melnetro.android.main.R;

import java.util.ArrayList;
import java.util.List;

public class PriceGridAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Owned copy of the prices; setData replaces its contents rather than keeping the caller's
     * list.
     */
    private List<RechargePrice> mList = new ArrayList<>();
    private boolean nightMode;
    private int columns = 3;
    /**
     * Compared by reference in getView, so only the very instance held in mList shows as selected;
     * an equal but distinct object from a fresh load highlights nothing.
     */
    private RechargePrice selectedPrice;

    public PriceGridAdapter(Context context) {
        mContext = context;
    }

    public void setNightMode(boolean nightMode) {
        this.nightMode = nightMode;
    }

    /**
     * Stored for cell views created after this call; cells that already exist keep the count they
     * were built with.
     */
    public void setColumns(int val) {
        columns = val;
    }

    /**
     * Replaces rather than appends; a null list makes addAll throw a NullPointerException after
     * the old items have already been cleared.
     */
    public void setData(List<RechargePrice> list) {
        mList.clear();
        mList.addAll(list);
        notifyDataSetChanged();
    }

    public void setSelectedPrice(RechargePrice item) {
        selectedPrice = item;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled cells are reused as they are, so their night mode and column count come from
        // when they were first created.
        if (convertView == null) {
            convertView = new PriceItemView(mContext, columns, nightMode);
            convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        RechargePrice item = mList.get(position);
        boolean isSelected = item == selectedPrice;
        ((PriceItemView) convertView).bind(item, isSelected, position);
        return convertView;
    }

    private static class PriceItemView extends FrameLayout {
        private TextView moneyText;
        private TextView douText;
        private LinearLayout priceLayout;
        private View leftDivider;
        private View rightDivider;
        private boolean nightMode;
        private int columns = 3;

        public PriceItemView(Context context, int columns, boolean nightMode) {
            super(context);
            this.columns = columns;
            this.nightMode = nightMode;
            init(context);
        }

        private void init(Context context) {
            View childView = LayoutInflater.from(context).inflate(R.layout.view_recharge_price_item, this, false);
            addView(childView);

            moneyText = (TextView) findViewById(R.id.money_text);
            douText = (TextView) findViewById(R.id.dou_text);
            priceLayout = (LinearLayout) findViewById(R.id.recharge_price_layout);
            leftDivider = findViewById(R.id.left);
            rightDivider = findViewById(R.id.right);
            if (nightMode) {
                priceLayout.setBackgroundResource(R.drawable.recharge_price_selector_night);
                moneyText.setTextColor(android.support.v4.content.ContextCompat.getColorStateList(context, R.color.recharge_price_text_color_night));
                douText.setTextColor(android.support.v4.content.ContextCompat.getColorStateList(context, R.color.recharge_dou_text_color_night));
            } else {
                priceLayout.setBackgroundResource(R.drawable.recharge_price_selector);
                moneyText.setTextColor(android.support.v4.content.ContextCompat.getColorStateList(context, R.color.recharge_price_text_color));
                douText.setTextColor(android.support.v4.content.ContextCompat.getColorStateList(context, R.color.recharge_dou_text_color));
            }
        }

        /**
         * A null item returns at once, leaving the cell showing whatever it was last bound to.
         */
        public void bind(RechargePrice item, boolean isSelected, int position) {
            if (item == null) {
                return;
            }

            moneyText.setText(item.getAmount() + getContext().getResources().getString(R.string.recharge_price_unit));
            douText.setText(item.getBonus() + getContext().getResources().getString(R.string.pay_unit_no_space));
            priceLayout.setSelected(isSelected);
            // Uses a 1-based index for the column test. With 3 columns, position 0 gives i=1 and
            // 1%3==1, so the first cell hides its left divider. Position 2 gives i=3 and 3%3==0,
            // so the last cell hides its right divider. Position 1 gives i=2 and keeps both. With
            // one column i%1 is always 0, so every cell takes the last-column branch.
            int i = position + 1;
            if (i % columns == 1) {
                leftDivider.setVisibility(View.GONE);
                rightDivider.setVisibility(View.VISIBLE);
            } else if (i % columns == 0) {
                leftDivider.setVisibility(View.VISIBLE);
                rightDivider.setVisibility(View.GONE);
            } else {
                leftDivider.setVisibility(View.VISIBLE);
                rightDivider.setVisibility(View.VISIBLE);
            }
        }
    }
}
