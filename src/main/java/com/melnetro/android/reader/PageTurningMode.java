/*
 * Page-turning animation modes, indexed by declaration order.
 */
package com.melnetro.android.reader;

/**
 * 翻页动画枚举
 */
public enum PageTurningMode {

    // 平移翻页
    SMOOTH,
    // 仿真翻页
    SIMULATION,
    // 无效果翻页
    NOEFFECT,
    // 渐显渐隐
    FADEIN;

    /**
     * Returns values()[mode], so a mode outside 0 to 3, such as 4, throws
     * ArrayIndexOutOfBoundsException.
     */
    public static PageTurningMode getPageTurningMode(int mode) {
        return values()[mode];
    }
}
