package com.bravadex.tmreader.ui.reddot;

/**
 * 小红点基础接口
 */
public interface RedDotNode {

    /**
     * 分发红点事件
     *
     * @param event 红点事件
     */
    void dispatchEvent(RedDotEvent event);

    /**
     * 添加观察者
     *
     * @param observer 监听器
     */
    void addObserver(RedDotObserver observer);

    /**
     * 移除所有观察者
     */
    void removeAllObservers();

    /**
     * 是否静默
     *
     * @return 是否静默
     */
    boolean isSilent();

    /**
     * 是否有新的
     *
     * @return 是否有新的
     */
    boolean hasNew();

    /**
     * 是否有读过
     *
     * @return 是否有读
     */
    boolean hasRead();

    /**
     * 标记读过
     */
    void markRead();

    /**
     * 移除一个指定的观察者
     *
     * @param observer 指定的观察者
     */
    void removeObserver(RedDotObserver observer);

    /**
     * 重设强制读状态
     *
     * @param forceRead 强制重设读状态
     */
    void setForceRead(boolean forceRead);

    /**
     * 获取key
     *
     * @return 获取key
     */
    String getKey();

    /**
     * 按给定的key查找节点
     *
     * @param key 指定的key
     * @return 节点
     */
    RedDotNode findNode(String key);
}
