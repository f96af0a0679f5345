/*
 * Stand-in for the barcode scanner's camera (the zxing Android app's CameraManager), written for
 * this project: there is no camera here, so the preview shows nothing and no frame is ever
 * handed to a decode request.
 */
package com.google.zxing.client.android.camera;

import android.content.Context;
import android.os.Message;

public class CameraManager {

    public CameraManager(Context context) {
    }

    public void startPreview() {
    }

    public void stopPreview() {
    }

    /**
     * A camera would put the next frame into the message's request and send it on; none comes.
     */
    public void requestPreviewFrame(Message message) {
    }
}
