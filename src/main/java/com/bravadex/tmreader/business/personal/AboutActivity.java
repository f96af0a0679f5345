/*
 * Shows the About page: app name with version, a build line, and two links that open the user
 * agreement and privacy policy in BrowserActivity with localized titles. A counter on the logo's
 * click listener enables the analytics service's debug mode after a run of quick taps and shows a
 * toast either way. The activity itself is the click listener for both protocol links, and onClick
 * routes them by view id.
 */
package com.bravadex.tmreader.business.personal;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bravadex.android.gaea.core.ServiceManager;
import com.bravadex.android.utils.AppUtils;
import com.bravadex.tmreader.common.analytics.AnalyticsService;
import com.bravadex.tmreader.common.api.APIConstants;
import com.bravadex.tmreader.common.browser.BrowserActivity;
import com.bravadex.tmreader.common.settings.AppSettings;
import com.bravadex.tmreader.common.framework.page.ActionBarActivity;
import com.bravadex.tmreader.common.network.model.NetworkParams;
import com.melnetro.android.main.R;

public class AboutActivity extends ActionBarActivity implements View.OnClickListener {

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        TextView tvVersion = (TextView) findViewById(R.id.app_name_version_name);
        tvVersion.setText(getString(R.string.app_name) + " " + getVersion());

        TextView tvPlaceId = (TextView) findViewById(R.id.about_placeId);
        tvPlaceId.setText(getBuildInfo());

        // Five quick taps on the logo turn on the pre-debug mode
        findViewById(R.id.logo).setOnClickListener(new View.OnClickListener() {
            // Both counters live in the anonymous listener, so they persist across taps but reset
            // when the activity is recreated.
            long lastClickTime;
            int clickCount;

            @Override
            public void onClick(View v) {
                long nowTime = System.currentTimeMillis();
                // The first tap only records lastClickTime, since it starts at 0, so clickCount
                // reaches 5 on the sixth tap when each follows the last within 1000 ms; a slower
                // tap sets the count back to 0.
                if (nowTime - lastClickTime < 1000) {
                    clickCount++;
                    if (clickCount >= 5) {
                        // When the service already reports enabled, clickCount is not reset, so
                        // each further quick tap shows the toast again.
                        if (ServiceManager.getService(AnalyticsService.class).isEnabled()){
                            showToast("你已经处于开发者模式");
                        }else {
                            ServiceManager.getService(AnalyticsService.class).setDebugMode(true);
                            clickCount = 0;
                            showToast("已开启预DEBUG模式");
                        }
                    }
                } else {
                    clickCount = 0;
                }
                lastClickTime = nowTime;
            }
        });

        findViewById(R.id.about_user_protocol).setOnClickListener(this);
        findViewById(R.id.about_privacy_protocol).setOnClickListener(this);
    }

    private String getBuildInfo() {
        boolean isRelease = AppSettings.isRelease();
        // Joins the build type with the place id from NetworkParams, e.g. "Release " followed by
        // that id.
        return (isRelease ? "Release" : "Debug") + " " + getNetworkEnv();
    }

    private String getNetworkEnv() {
        return NetworkParams.getInstance().getPlaceId();
    }

    private String getVersion(){
        return AppUtils.getVersionName();
    }

    @Override
    public void onClick(View v) {
        // A null view is ignored; ids other than the two protocol links fall through without
        // action.
        if (v == null) {
            return;
        }

        int vId = v.getId();
        if (vId == R.id.about_user_protocol) {
            openUserAgreement();
        } else if (vId == R.id.about_privacy_protocol) {
            openPrivacyPolicy();
        }
    }

    private void openPrivacyPolicy() {
        String url = APIConstants.getPrivacyProtectionAgreementUrl();
        String title = getString(R.string.login_alibaba_privacy_title);
        BrowserActivity.startWithUrlAndTitle(this, url, title);
    }

    private void openUserAgreement() {
        String url = APIConstants.getUserServiceAgreementUrl();
        String title = getString(R.string.login_alibaba_agreement_title);
        BrowserActivity.startWithUrlAndTitle(this, url, title);
    }

}
