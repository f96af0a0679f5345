/*
 * Bottom bar for the image browser with an index label and a save button, inflated from a layout
 * into this RelativeLayout. Every constructor runs init, which inflates the layout and looks up
 * both text views that the setters below depend on. Clicks on the save button reach a registered
 * ActionListener as SAVE_IMAGE once they pass a click check. Night mode swaps the text colours and
 * the button background between night and day resources.
 */
package com.bravadex.tmreader.ui.image.browser.ui;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravadex.android.utils.ClickUtils;
import com.melnetro.android.lib.R;

public class ImageActionView extends RelativeLayout implements OnClickListener {

    private TextView indexText;

    private TextView saveButton;

    private ActionListener actionListener;

    public ImageActionView(Context context) {
        super(context);
        init(context);
    }

    public ImageActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ImageActionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Attaches the inflated layout to this view, so the ids are found among its children; called
     * before any setter can use the fields.
     */
    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_image_func, this,
                true);
        setGravity(Gravity.CENTER);
        indexText = (TextView) findViewById(R.id.progress);
        saveButton = (TextView) findViewById(R.id.save);
    }

    /**
     * @param currentIndex 当前索引
     * @param total        总数
     */
    public void setIndexText(int currentIndex, int total) {
        // The index is zero-based, so one is added for display: index 0 of 5 is passed to the
        // image_index string as 1 and 5.
        indexText.setText(getContext().getString(R.string.image_index, currentIndex + 1, total));
    }

    /**
     * 设置动作事件监听
     */
    public void setActionListener(ActionListener listener) {
        // A null listener is ignored, so any earlier listener stays in place.
        if (listener == null) {
            return;
        }
        this.actionListener = listener;
        // The save button gets its click handler only here, so it does nothing until a listener is
        // set.
        saveButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (actionListener == null) {
            return;
        }
        // Clicks rejected by ClickUtils.isValidClick are dropped before any action is dispatched.
        if (!ClickUtils.isValidClick()) {
            return;
        }

        // Only the save button id maps to an action in this handler.
        if (v.getId() == R.id.save) {
            actionListener.onAction(Action.SAVE_IMAGE);
        }
    }

    public interface ActionListener {
        public void onAction(Action action);
    }

    /**
     * 动作类型
     */
    public enum Action {
        SAVE_IMAGE, // 保存图片到本地
        SHARE
        // 分享
    }

    /**
     * Both text views and the button background follow the mode, so the bar matches the reader
     * theme.
     */
    public void setNightMode(boolean nightMode) {
        if (nightMode) {
            indexText.setTextColor(ContextCompat.getColor(getContext(), R.color.night_text_color));
            saveButton.setTextColor(ContextCompat.getColor(getContext(), R.color.night_text_color));
            saveButton.setBackgroundResource(R.drawable.btn_common_yellow_night_selector);
        } else {
            indexText.setTextColor(ContextCompat.getColor(getContext(), R.color.common_white));
            saveButton.setTextColor(ContextCompat.getColor(getContext(), R.color.common_white));
            saveButton.setBackgroundResource(R.drawable.btn_common_yellow_selector);
        }
    }

    /**
     * 启用或禁用保存按钮
     */
    public void setSaveEnable(boolean isEnable) {
        saveButton.setEnabled(isEnable);
    }

    public void setIndexTextVisible(boolean isShow){
        indexText.setVisibility(isShow ? VISIBLE : GONE);
    }
}
