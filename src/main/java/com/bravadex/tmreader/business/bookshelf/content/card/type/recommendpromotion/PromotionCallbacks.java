/*
 * Holds the callback a promotion card calls to open a scheme; ItemClickListener also extends
 * Marker.
 */
package com.bravadex.tmreader.business.bookshelf.content.card.type.recommendpromotion;

import com.bravadex.tmreader.business.bookshelf.content.listener.Marker;

/**
 * 书架item客户端监听Callback接口
 */

public interface PromotionCallbacks {

    interface ItemClickListener extends Marker {
        /**
         * 打开url
         */
        public void openUrl(String scheme);

    }
}
