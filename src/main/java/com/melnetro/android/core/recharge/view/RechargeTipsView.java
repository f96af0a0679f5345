/*
 * A frame view that inflates a tips layout and shows a header text plus a vertical list of tip
 * strings through a BaseAdapter handed to an AdapterLinearLayout. setData replaces the strings and
 * setNightMode switches the header colour; both then notify the adapter, so every row is rebuilt
 * from tipsList and picks its colour from nightMode as it binds.
 */
package com.melnetro.android.core.recharge.view;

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

import com.melnetro.android.main.R;
import com.melnetro.android.ui.AdapterLinearLayout;

import java.util.ArrayList;
import java.util.List;

public class RechargeTipsView extends FrameLayout{

    private boolean nightMode = false;

    /**
     * Header text, recoloured directly by setNightMode rather than through the adapter.
     */
    private TextView tipsText;  // 提示

    /**
     * The adapter reads from this list. setData refills it in place, so the adapter never needs a
     * new reference.
     */
    private List<String> tipsList = new ArrayList<String>();
    private AdapterLinearLayout tipsLayout;
    private TipsAdapter tipsAdapter;
    public RechargeTipsView(Context context) {
        super(context);
        init(context);
    }
    
    public RechargeTipsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    
    public RechargeTipsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Every constructor calls this, so the child views and adapter exist before any setter runs.
     * The layout must be inflated into this view before the findViewById lookups, or they return
     * null.
     */
    private void init(Context context) {
        LayoutInflater.from(getContext()).inflate(R.layout.view_recharge_tips_layout, this);
        tipsText = (TextView)findViewById(R.id.tips_text);
        tipsLayout = (AdapterLinearLayout)findViewById(R.id.tips_layout);
        tipsAdapter = new TipsAdapter(context);
        tipsLayout.setSpace(5);
        tipsLayout.setOrientation(LinearLayout.VERTICAL);
        tipsLayout.setAdapter(tipsAdapter);
    }
    
    /**
     * The rows are not recoloured here. The notify makes getView run again, and getView reads
     * nightMode for each row.
     */
    public void setNightMode(boolean value) {
        nightMode = value;
        if (nightMode) {
            tipsText.setTextColor(getResources().getColor(R.color.tips_text_color_night));
        } else {
            tipsText.setTextColor(getResources().getColor(R.color.tips_text_color));
        }
        tipsAdapter.notifyDataSetChanged();
    }
    
    /**
     * Copies the caller's list instead of keeping it. A null argument throws from addAll after the
     * old tips are already cleared.
     */
    public void setData(List<String> data) {
        tipsList.clear();
        tipsList.addAll(data);
        tipsAdapter.notifyDataSetChanged();
    }

    private class TipsAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        
        public TipsAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return tipsList.size();
        }

        @Override
        public Object getItem(int position) {
            return tipsList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row caches its child lookups in a ViewHolder stored as the view's tag, and a
            // recycled row reads them back from that tag.
            ViewHolder vh = null;
            if (convertView == null) {
                vh = new ViewHolder();
                convertView = mInflater.inflate(R.layout.view_recharge_tips_item, null);
                vh.point = (ImageView)convertView.findViewById(R.id.point);
                vh.payDesc = (TextView)convertView.findViewById(R.id.pay_desc);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder)convertView.getTag();
            }
            vh.payDesc.setText(tipsList.get(position));
            // The colour is set on every bind because a recycled row may still carry the colour of
            // the other mode.
            if (nightMode) {
                vh.payDesc.setTextColor(getResources().getColor(R.color.tips_text_color_night));
            } else {
                vh.payDesc.setTextColor(getResources().getColor(R.color.tips_text_color));
            }
            return convertView;
        }
    }

    /**
     * Static so it holds no reference to the outer view. It only caches the two child views of a
     * row.
     */
    private static class ViewHolder {
        public TextView payDesc;
        public ImageView point;
    }
}
