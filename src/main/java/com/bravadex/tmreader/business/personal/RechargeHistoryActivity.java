/*
 * Shows recharge history in BrowserActivity's web page and adds a bottom bar whose tap starts a
 * recharge through RechargeManager. The bar is hidden when content loads and shown after a
 * successful page load unless the browser view's network-error view is up; an error page raised
 * from JavaScript hides it again. When the page asks for login, the activity logs in through the
 * account manager, then reloads on success or finishes otherwise. A recharge result code of 1 also
 * triggers a reload.
 */
package com.bravadex.tmreader.business.personal;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.bravadex.android.utils.ViewUtils;
import com.bravadex.android.utils.WeakProxy;
import com.bravadex.tmreader.common.account.AccountManagerHolder;
import com.bravadex.tmreader.common.account.OnLoginResultListener;
import com.bravadex.tmreader.common.browser.BrowserActivity;
import com.bravadex.tmreader.common.browser.BrowserView;
import com.bravadex.tmreader.common.recharge.core.RechargeCallback;
import com.bravadex.tmreader.common.recharge.core.RechargeManager;
import com.bravadex.tmreader.common.recharge.core.RechargeResult;
import com.melnetro.android.main.R;

import org.json.JSONObject;

public class RechargeHistoryActivity extends BrowserActivity {

    private OnLoginResultListener loginResultListener;
    private View bottomView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void loadContent() {
        super.loadContent();

        FrameLayout bottomViewContainer = getBottomViewContainer();
        // Because a root is passed, inflate attaches the layout to the container and returns the
        // container, so bottomView and its click listener cover the whole container.
        bottomView = LayoutInflater.from(this)
                .inflate(R.layout.view_recharge_bottom_layout, bottomViewContainer);
        bottomView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startRecharge();
            }
        });
        // Starts hidden so the bar does not appear before the page has loaded.
        ViewUtils.setVisibility(bottomView, View.GONE);
    }

    @Override
    protected void onPageLoadSuccess(String url) {
        super.onPageLoadSuccess(url);
        // The visibility change is posted to the main thread, where views are updated.
        postToMainThread(new Runnable() {
            @Override
            public void run() {
                BrowserView browserView = getBrowserView();
                if (browserView != null) {
                    // A successful load can still be showing the network-error view, and in that
                    // case the bar stays hidden.
                    ViewUtils.setVisibility(bottomView, browserView.isNetErrorViewShown() ? View.GONE : View.VISIBLE);
                }
            }
        });
    }

    @Override
    protected void onShowErrorPageFromJs(String error) {
        super.onShowErrorPageFromJs(error);
        postToMainThread(new Runnable() {
            @Override
            public void run() {
                BrowserView browserView = getBrowserView();
                if (browserView != null) {
                    ViewUtils.setVisibility(bottomView, View.GONE);
                }
            }
        });
    }

    @Override
    protected boolean onHandleNeedLogin(JSONObject jsonObject) {
        // The listener is created once and kept in a field, so repeated login prompts reuse it and
        // the activity holds a reference to it.
        if (loginResultListener == null) {
            loginResultListener = new OnLoginResultListener() {
                @Override
                public void onResult(int result) {
                    // Result 0 reloads the page; any other result closes the activity.
                    if (result == 0) {
                        reload();
                    } else {
                        finish();
                    }
                }
            };
        }
        AccountManagerHolder.getAccountManager().login(getApplication(), null, WeakProxy.wrap(loginResultListener));
        // Returns true at once; the login outcome arrives later through the listener.
        return true;
    }

    private void startRecharge() {
        RechargeManager.getInstance().startRecharge(this, new RechargeCallback() {
            @Override
            public void onResult(RechargeResult rechargeResult) {
                // Only result code 1 reloads the page; other codes leave it as it is.
                if (rechargeResult.getResultCode() == 1) {
                    reload();
                }
            }
        });
    }

}
