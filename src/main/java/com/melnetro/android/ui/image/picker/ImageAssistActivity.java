package com.melnetro.android.ui.image.picker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

public class ImageAssistActivity extends Activity {

    private static ImagePickLauncher pendingDelegate;
    private ImagePickLauncher delegate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Takes over the launcher handed in through the static slot and clears the slot; a
        // re-created instance gets it back from the instance it replaces.
        delegate = pendingDelegate;
        pendingDelegate = null;
        if (delegate == null) {
            delegate = (ImagePickLauncher) getLastNonConfigurationInstance();
        }
        if (savedInstanceState != null) {
            // The picker or camera is already open; wait for its result.
            return;
        }
        Intent intent = getIntent();
        // 10001: pick an image, 10002: take a photo
        int requestType = 10001;
        if (intent != null) {
            requestType = intent.getIntExtra("intent_request_type", 10001);
        }

        if (requestType == 10001) {
            //选择图片
            delegate.startPick(this);
        } else if (requestType == 10002) {
            //拍照
            delegate.startCapture(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if ((requestCode == 10001
                || requestCode == 10002)
                && delegate != null) {
            delegate.onActivityResult(requestCode, resultCode, data);
        }
        // Finishes on every result, including unrelated request codes, so this activity lasts for
        // one pick or capture round trip only.
        finish();
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        return delegate;
    }

}
