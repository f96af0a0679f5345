/*
 * Supplies the rows of a list of recharge payment modes, each with an icon, a title and an
 * optional promotion line. The adapter copies the list once in its constructor and offers no way
 * to replace it afterwards. Night mode and whether promotion text may show are read by each row
 * view when it is created, so they must be set before the list first asks for views. bind then
 * fills one row from one mode.
 */
package com.bravadex.tmreader.common.recharge.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravadex.tmreader.common.recharge.model.RechargeMode;
import com.bravadex.tmreader.ui.drawable.DrawableUtils;
import com.melnetro.android.main.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 充值方式Adapter
 */
public class RechargeModeAdapter extends BaseAdapter {
    /**
     * Filled from the constructor argument; a null argument leaves it empty, so getCount returns
     * 0.
     */
    private List<RechargeMode> mList = new ArrayList<>();
    private boolean nightMode;
    private boolean presentTextVisible = true;
    private final Context mContext;

    public RechargeModeAdapter(Context context, List<RechargeMode> list) {
        mContext = context;
        if (list != null) {
            mList.clear();
            mList.addAll(list);
        }
    }

    public void setNightMode(boolean nightMode) {
        this.nightMode = nightMode;
    }


    /**
     * 赠送优惠是否显示
     */
    public void setPresentTextVisible(boolean visible) {
        presentTextVisible = visible;
    }

    @Override
    public int getCount() {
        if (mList != null) {
            return mList.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int i) {
        // Bounds-checked: an index outside 0..size-1 returns null instead of throwing, unlike
        // getView, which indexes mList directly.
        if ((mList != null) && (i >= 0) && (i < mList.size())) {
            return mList.get(i);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int i) {
        // The position itself serves as the id.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Both flags are captured here only, so a recycled row keeps the flags it was created
            // with.
            convertView = new RechargeModeItemView(mContext, nightMode, presentTextVisible);
            convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        RechargeMode item = mList.get(position);
        ((RechargeModeItemView) convertView).bind(item);
        return convertView;
    }

    private static class RechargeModeItemView extends FrameLayout {
        private boolean nightMode = false;
        private boolean presentTextVisible = true;
        private TextView presentText;
        private ImageView modeIcon;
        private TextView modeTitle;

        public RechargeModeItemView(Context context, boolean nightMode, boolean presentTextVisible) {
            super(context);
            this.nightMode = nightMode;
            this.presentTextVisible = presentTextVisible;
            init(context);
        }

        private void init(Context context) {
            // Inflated without attaching so that this frame supplies the layout params, then added
            // by hand with addView.
            View itemView = LayoutInflater.from(context).inflate(R.layout.view_recharge_mode_item,
                    RechargeModeItemView.this, false);
            addView(itemView);

            modeIcon = (ImageView) findViewById(R.id.recharge_mode_icon);
            modeTitle = (TextView) findViewById(R.id.recharge_mode_title);
            presentText = (TextView) findViewById(R.id.recharge_present_text);
            // The background selector is picked by night mode and passed through DrawableUtils
            // together with the two numbers before being set on the inflated root.
            int bgResId = nightMode ? R.drawable.recharge_mode_item_bg_selector_night
                    : R.drawable.recharge_mode_item_bg_selector;
            Drawable fillBg = DrawableUtils.createDrawableFromResId(bgResId, 204, 76);

            ViewCompat.setBackground(itemView, fillBg);

            modeTitle.setTextColor(nightMode ? android.support.v4.content.ContextCompat.getColor(context, R.color.order_text_color_night) :
                    android.support.v4.content.ContextCompat.getColor(context, R.color.order_text_color));
        }

        /**
         * A null mode returns at once and leaves the row unchanged.
         */
        public void bind(RechargeMode mode) {
            if (mode == null) {
                return;
            }

            // Only ids "1" and "4" pick an icon here; for any other id setImageResource is not
            // called.
            String modeId = mode.getModeId();
            if ("1".equals(modeId)) { // 支付宝
                modeIcon.setImageResource(nightMode ? R.drawable.img_alipay_night : R.drawable.img_alipay);
            } else if ("4".equals(modeId)) { // 微信
                modeIcon.setImageResource(nightMode ? R.drawable.img_weixin_night : R.drawable.img_weixin);
            }

            modeTitle.setText(mode.getTitle());
            // The promotion line shows only when the prompt is non-empty and presentTextVisible is
            // true. Every other case sets it to GONE, which also clears a visible state left over
            // from a recycled row.
            if (!TextUtils.isEmpty(mode.getPrompt())) {
                if (!presentTextVisible) {
                    presentText.setVisibility(GONE);
                } else {
                    // 营销活动信息
                    presentText.setVisibility(VISIBLE);
                    presentText.setText(mode.getPrompt());
                }
            } else {
                presentText.setVisibility(GONE);
            }
        }
    }
}
