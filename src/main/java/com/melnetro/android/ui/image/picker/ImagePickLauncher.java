package com.melnetro.android.ui.image.picker;

import android.app.Activity;
import android.content.Intent;

/**
 * What {@link ImageAssistActivity} hands its work to: start picking an image (request 10001) or
 * taking a photo (10002) from that activity, and take the result it gets back.
 */
public interface ImagePickLauncher {

    void startPick(Activity activity);

    void startCapture(Activity activity);

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
