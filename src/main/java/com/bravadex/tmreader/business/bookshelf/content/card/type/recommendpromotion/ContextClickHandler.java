/*
 * Implements ItemClickListener by opening the scheme through OpenHandler with the context given at
 * construction; a null context or a null or empty scheme makes openUrl do nothing.
 */
package com.bravadex.tmreader.business.bookshelf.content.card.type.recommendpromotion;

import android.content.Context;
import android.text.TextUtils;

import com.bravadex.tmreader.common.jump.OpenHandler;

/**
 * 点击处理
 */

public class ContextClickHandler implements PromotionCallbacks.ItemClickListener {
    private Context mContext;

    public ContextClickHandler(Context context) {
        this.mContext = context;
    }

    @Override
    public void openUrl(String scheme) {
        if (mContext != null && !TextUtils.isEmpty(scheme)) {
            OpenHandler.dispatchUri(mContext, scheme);
        }
    }
}
