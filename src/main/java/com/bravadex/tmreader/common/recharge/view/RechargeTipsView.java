/*
 * Shows a header text above a vertical list of tip strings, coloured for day or night mode. The
 * view owns the tips list and the inner adapter reads it directly. setData and setNightMode both
 * end with notifyDataSetChanged, so the AdapterLinearLayout rebuilds its rows from the current
 * list and colour mode.
 */
package com.bravadex.tmreader.common.recharge.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravadex.android.ui.common.AdapterLinearLayout;
import com.melnetro.android.main.R;

import java.util.ArrayList;
import java.util.List;

public class RechargeTipsView extends FrameLayout {
    private TextView tipsText;
    private AdapterLinearLayout tipsLayout;
    private TipsAdapter tipsAdapter;
    private boolean nightMode = false;
    /**
     * Owned list that setData refills; the adapter reads it on every getCount and getView.
     */
    private List<String> tips = new ArrayList<>();

    public RechargeTipsView(Context context) {
        super(context);
        init(context);
    }

    public RechargeTipsView(Context context, AttributeSet attr) {
        super(context, attr);
        init(context);
    }

    public RechargeTipsView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        init(context);
    }

    private void init(Context context) {
        // Inflated with this view as root and attached, so the layout's views become children of
        // this frame.
        LayoutInflater.from(getContext()).inflate(R.layout.view_recharge_tips_layout, this);
        tipsText = (TextView) findViewById(R.id.tips_text);
        tipsLayout = (AdapterLinearLayout) findViewById(R.id.tips_layout);
        tipsAdapter = new TipsAdapter(context);
        tipsLayout.setSpace(5);
        tipsLayout.setOrientation(LinearLayout.VERTICAL);
        tipsLayout.setAdapter(tipsAdapter);
    }

    /**
     * Recolours the header at once and notifies the adapter so rows recolour in getView; it can be
     * called before or after setData.
     */
    public void setNightMode(boolean isNightMode) {
        nightMode = isNightMode;

        if (nightMode) {
            tipsText.setTextColor(android.support.v4.content.ContextCompat.getColor(getContext(), R.color.tips_text_color_night));
        } else {
            tipsText.setTextColor(android.support.v4.content.ContextCompat.getColor(getContext(), R.color.tips_text_color));
        }

        tipsAdapter.notifyDataSetChanged();
    }

    public void setData(List<String> stringList) {
        tips.clear();
        // The input is copied, so later changes to the caller's list do not show until setData is
        // called again; a null list throws from addAll after the old tips were cleared.
        tips.addAll(stringList);
        tipsAdapter.notifyDataSetChanged();
    }

    /**
     * Non-static so it can read tips and nightMode of the enclosing view.
     */
    private class TipsAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public TipsAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return tips.size();
        }

        @Override
        public Object getItem(int position) {
            return tips.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Inflated without a parent and given a view holder as its tag, so later binds
                // skip the findViewById lookups.
                convertView = mInflater.inflate(R.layout.view_recharge_tips_item, null);
                TipsViewHolder viewHolder = new TipsViewHolder();
                viewHolder.icon = (ImageView) convertView.findViewById(R.id.point);
                viewHolder.descText = (TextView) convertView.findViewById(R.id.pay_desc);
                convertView.setTag(viewHolder);
            }

            TipsViewHolder viewHolder = (TipsViewHolder) convertView.getTag();
            viewHolder.descText.setText(tips.get(position));
            // The colour is set on every bind, not only at creation, so a recycled row picks up
            // the current mode.
            if (RechargeTipsView.this.nightMode) {
                viewHolder.descText.setTextColor(android.support.v4.content.ContextCompat.getColor(getContext(), R.color.tips_text_color_night));
            } else {
                viewHolder.descText.setTextColor(android.support.v4.content.ContextCompat.getColor(getContext(), R.color.tips_text_color));
            }
            return convertView;
        }
    }

    private static class TipsViewHolder {
        public ImageView icon;
        public TextView descText;
    }
}
