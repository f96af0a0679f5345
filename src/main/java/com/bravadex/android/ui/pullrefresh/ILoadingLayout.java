/*
 * Lists the states a pull-to-refresh loading layout can be in, from idle through pulling and
 * refreshing to end of data and load-more failure.
 */
package com.bravadex.android.ui.pullrefresh;

public interface ILoadingLayout{
    enum State{
        NONE,                   //初始状态
        RESET,                  //重置状态(刚完成刷新后的状态)
        PULL_TO_REFRESH,        //下拉刷新
        RELEASE_TO_REFRESH,     //释放刷新
        REFRESHING,             //刷新
        @Deprecated
        LOADING,                //加载
        NO_MORE_DATA,           // 无更多数据
        // 加载更多有数据但是失败
        LOAD_MORE_ERROR,
    }
}
