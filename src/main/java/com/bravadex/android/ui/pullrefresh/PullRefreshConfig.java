package com.bravadex.android.ui.pullrefresh;

/**
 * 下拉刷新配置
 */
public class PullRefreshConfig {
    /** 是否开启调试 true, 可查看到log日志 */
    public static boolean DEBUG = false;
}
