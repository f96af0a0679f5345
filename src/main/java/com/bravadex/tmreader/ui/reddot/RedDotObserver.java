package com.bravadex.tmreader.ui.reddot;

/**
 * 小红点节点观察者
 *
 */
public interface RedDotObserver {

    /**
     * 当状态变更
     *
     * @param node 节点
     * @param hasNew 是否有新
     */
    void onRedDotChanged(RedDotNode node, boolean hasNew);

}
