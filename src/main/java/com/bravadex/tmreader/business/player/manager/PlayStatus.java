package com.bravadex.tmreader.business.player.manager;

/**
 * 功能：播放状态枚举
 */
public enum PlayStatus {
    /**
     * 空闲状态
     */
    IDLE,
    /**
     * 播放状态
     */
    PLAY,
    /**
     * 暂停状态
     */
    PAUSE,
    /**
     * 停止状态，可用调用play()
     */
    STOP
}
