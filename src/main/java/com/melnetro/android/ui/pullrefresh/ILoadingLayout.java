package com.melnetro.android.ui.pullrefresh;

public interface ILoadingLayout {

    /**
     * States for both the pull-down refresh header and the load-more footer; NONE comes first,
     * ahead of RESET, and LOADING is deprecated.
     */
    public enum State {
        NONE,
        /**
         * Resetting the Views back to default state
         */
        RESET,

        /**
         * When the user is pulling, but not far enough to refresh on release
         */
        PULL_TO_REFRESH,

        /**
         * When the UI is pulled far enough to refresh on release
         */
        RELEASE_TO_REFRESH,

        /**
         * When the UI is currently refreshing
         */
        REFRESHING,

        /**
         * When the UI is currently load
         */
        @Deprecated
        LOADING,

        /**
         * no more data to load
         */
        NO_MORE_DATA,

        /**
         * load more failed
         */
        LOAD_MORE_ERROR;
    }

}
