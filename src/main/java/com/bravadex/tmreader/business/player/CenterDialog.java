/*
 * A dialog that opens centred at a fixed 280dp width, raised 30dp above centre by default, and
 * does not close on touches outside it. The width and offset are written into the window
 * attributes when the dialog is created.
 */
package com.bravadex.tmreader.business.player;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.bravadex.android.utils.CommonUtils;
import com.melnetro.android.main.R;

/**
 * 居中显示的对话框，点击对话框外部不会关闭。
 */
public class CenterDialog extends Dialog {

    private int yOffset;
    private int mWidth;

    public CenterDialog(Context context) {
        super(context, R.style.NoTitleDialog);
        init(context);
    }

    private void init(Context context) {
        // A negative y moves the window up from the centred position. Both dp values are converted
        // to pixels for the current screen density.
        yOffset = -CommonUtils.dip2px(getContext(), 30.0F);
        mWidth = CommonUtils.dip2px(getContext(), 280.0F);
        this.setCanceledOnTouchOutside(false);
    }

    /**
     * 设置垂直方向的偏移像素值
     *
     * @param val 偏移像素
     */
    public void setYOffset(int val) {
        // This value is read only in onCreate, so it takes effect only if set before the dialog is
        // first created.
        yOffset = val;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = this.getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.y = yOffset;
            lp.width = mWidth;
            window.setGravity(Gravity.CENTER);
        }
    }
}
