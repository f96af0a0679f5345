/*
 * Activity that shows its pages through a private BaseViewPagerState subclass, which it uses as
 * the action bar delegate. That inner state asks the activity for the page list and forwards each
 * page selection back to the activity's onPageSelected hook.
 */
package com.bravadex.tmreader.common.framework.page;

import android.os.Bundle;

import java.util.List;

public abstract class BaseViewPagerActivity extends ActionBarActivity {

    private ViewPagerBaseStateImpl pagerState = new ViewPagerBaseStateImpl();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The delegate and content options are set before super.onCreate, so they are already in
        // place while the base activity creates itself.
        pagerState.setContentViewFullScreen(false);
        setActionBarDelegate(pagerState);
        setCustomContentView(false);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void loadContent() {
        super.loadContent();
        // 加载完成之后初始化内容视图
        initContentView();
    }

    public abstract List<BaseViewPagerState.ViewPagerInfo> getViewPagerInfos();

    protected void onPageSelected(BaseViewPagerState.ViewPagerInfo viewPagerInfo) {
    }

    private class ViewPagerBaseStateImpl extends BaseViewPagerState {

        @Override
        public List<ViewPagerInfo> getViewPagerInfos() {
            return BaseViewPagerActivity.this.getViewPagerInfos();
        }

        @Override
        protected void onPageSelected(ViewPagerInfo viewPagerInfo) {
            super.onPageSelected(viewPagerInfo);
            BaseViewPagerActivity.this.onPageSelected(viewPagerInfo);
        }
    }

}
