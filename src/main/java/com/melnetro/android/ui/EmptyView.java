/*
 * Empty-state panel that inflates an icon, a message and a button into a centred vertical layout.
 * Callers fill them either one at a time through the setters or all at once through a Params
 * bundle. init applies the day colours, so setNight(true) has to be called afterwards to switch
 * themes. show and dismiss change only this view's own visibility.
 */
package com.melnetro.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravadex.android.utils.ViewUtils;
import com.melnetro.android.main.R;

/**
 * 空页面View.
 * <br>
 * Title: 空页面View
 * <br>
 * Description: EmptyView
 * <br>
 */
public class EmptyView extends LinearLayout {

	/** 图标View */
	private ImageView mIconImageView;
	/** 提示信息 */
	private TextView emptyMsgText;
	/** 按钮 */
	private TextView emptyButton;

	public EmptyView(Context context) {
		super(context);
		init();
	}

	public EmptyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public EmptyView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * The three views must be looked up before setNight runs, because setNight writes straight to
	 * emptyMsgText and emptyButton.
	 */
	private void init () {
		LayoutInflater.from(getContext()).inflate(R.layout.view_empty_layout, this);
		setOrientation(LinearLayout.VERTICAL);
		setGravity(Gravity.CENTER);
		mIconImageView = (ImageView) findViewById(R.id.empty_icon_image);
		emptyMsgText = (TextView) findViewById(R.id.empty_msg_text);
		emptyButton = (TextView) findViewById(R.id.empty_btn);
        setNight(false);
	}

	/**
	 * A null params is ignored. The text, button label and margin are applied only when their
	 * values are above zero, so a zero keeps whatever was shown before. The icon resource, the
	 * listener and both visibilities are applied every time, including a null listener.
	 */
	public void setParams (Params params) {
		if (params != null) {
			Context context = getContext();
			setIconImage(params.iconRes);
			if (params.emptyTextRes > 0) {
				setEmptyText(context.getString(params.emptyTextRes));
			}

			if (params.buttonTextRes > 0) {
				setButtonText(context.getString(params.buttonTextRes));
			}

			if (params.iconMarginTop > 0) {
				setIconMarginTop(params.iconMarginTop);
			}

			setButtonClickListener(params.buttonClickListener);
			setIconVisible(params.iconVisible);
			setButtonVisible(params.buttonVisible);
		}
	}

	/**
	 * 设置图标
	 * @param iconRes 图标资源Id
	 */
	public void setIconImage (int iconRes) {
        mIconImageView.setImageResource(iconRes);
	}

	/**
	 * 设置内容
	 * @param msg 要显示的内容
	 */
	public void setEmptyText (String msg) {
		emptyMsgText.setText(msg);
	}

	/**
	 * 设置按钮文字
	 * @param buttonText 按钮文本
	 */
	public void setButtonText (String buttonText) {
		emptyButton.setText(buttonText);
	}

	/**
	 * 设置按钮点击事件
	 * @param listener 监听
	 */
	public void setButtonClickListener (View.OnClickListener listener) {
		emptyButton.setOnClickListener(listener);
	}

	/**
	 * 设置图标显隐
	 * @param visible 是否显示
	 */
	public void setIconVisible (boolean visible) {
		mIconImageView.setVisibility(visible ? VISIBLE : GONE);
	}

	/**
	 * 设置按钮显隐
	 * @param visible 是否显示
	 */
	public void setButtonVisible (boolean visible) {
		emptyButton.setVisibility(visible ? VISIBLE : GONE);
	}

	/**
	 * 图标距离父容器顶部的距离
	 * @param margin 距离
	 */
	public void setIconMarginTop (int margin) {
		ViewUtils.setMargins(mIconImageView, -99999, margin, -99999, -99999);
	}

    /**
     * Switches the background, the message colour and the button colour and background together as
     * one theme; the icon is left unchanged.
     */
    public void setNight (boolean isNight) {
        if (isNight) {
            setBackgroundColor(getResources().getColor(R.color.color_window_night));
            emptyMsgText.setTextColor(getResources().getColor(R.color.common_tips_text_color_night));
            emptyButton.setTextColor(getResources().getColor(R.color.order_text_color_night));
            emptyButton.setBackgroundResource(R.drawable.btn_common_yellow_selector_night);
        } else {
            setBackgroundColor(getResources().getColor(R.color.color_window));
            emptyMsgText.setTextColor(getResources().getColor(R.color.common_tips_text_color));
            emptyButton.setTextColor(getResources().getColor(R.color.common_white));
            emptyButton.setBackgroundResource(R.drawable.btn_common_yellow_selector);
        }
    }

    public void show () {
        this.setVisibility(VISIBLE);
    }

    public void dismiss () {
        this.setVisibility(GONE);
    }

	/**
	 * Only the icon and the message text have chained setters; the other fields are
	 * package-private and are set directly. iconVisible starts true and buttonVisible starts
	 * false, so a fresh Params shows the icon and hides the button.
	 */
	public static class Params {
		boolean iconVisible = true;
		boolean buttonVisible;
		int emptyTextRes;
		int iconRes;
		int buttonTextRes;
		int iconMarginTop;
		View.OnClickListener buttonClickListener;

		public Params setIconRes (int iconRes) {
			this.iconRes = iconRes;
			// Ties icon visibility to the resource: setIconRes(0) hides the icon and any positive
			// id shows it.
			this.iconVisible = iconRes > 0;
			return this;
		}

		public Params setEmptyTextRes (int emptyTextRes) {
			this.emptyTextRes = emptyTextRes;
			return this;
		}
	}
}
