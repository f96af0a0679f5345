/*
 * Shows the splash layout while the multidex install screen runs, after the base class has done
 * its own content setup.
 */
package com.bravadex.tmreader.business.splash;

import com.bravadex.android.multidex.DexInstallActivity;
import com.melnetro.android.main.R;

public class MelneTroDexInstallActivity extends DexInstallActivity {

    @Override
    protected void onSetContentView() {
        super.onSetContentView();
        setContentView(R.layout.view_splash);
    }

}
