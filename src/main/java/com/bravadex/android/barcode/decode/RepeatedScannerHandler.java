/*
 * Runs a decode loop that works one frame at a time. Each request hands the camera manager a
 * message aimed at the decode thread's handler, with a reply messenger that points back here. The
 * outcome comes back as what 2 (success) or what 1 (failure). A failure requests the next frame at
 * once. A success reports the result and stops the loop until start() or a what 3 message calls
 * restartPreview, which only asks again while the state is SUCCESS. stop() ends the loop: it sets
 * DONE, stops the preview, quits the decode thread and drops queued result messages.
 */
package com.bravadex.android.barcode.decode;

import android.graphics.Rect;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;

import com.bravadex.android.barcode.BarcodeScannerHost;
import com.bravadex.android.barcode.BarcodeType;
import com.google.zxing.client.android.camera.CameraManager;
import com.google.zxing.client.result.URIParsedResult;

/**
 * 重复扫描处理：请求（单个）解码消息 - 解码 - 成功（失败）回调 - 再请求（单个）解码 - 解码 - 成功（失败）回调 - …
 */
public class RepeatedScannerHandler extends MessageHandler {

    private static final String TAG = "Decode";

    private BarcodeScannerHost scannerHost;
    private final DecodeThread decodeThread;
    private final CameraManager cameraManager;
    private State state;
    private Messenger replyMessenger;

    /**
     * Starts the decode thread and the camera preview but requests no frame. The state begins as
     * SUCCESS so that the first start() gets past the gate in restartPreview.
     */
    public RepeatedScannerHandler(BarcodeScannerHost scannerHost, CameraManager cameraManager) {
        Log.d(TAG, "new ScannerHandler()");

        decodeThread = new DecodeThread();
        decodeThread.start();
        state = State.SUCCESS;
        // Results that the decode thread sends through this messenger arrive on this handler's own
        // thread.
        replyMessenger = new Messenger(this);

        this.scannerHost = scannerHost;
        this.cameraManager = cameraManager;

        this.cameraManager.startPreview();
    }

    @Override
    public void start() {
        restartPreview();
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case 2:
                Log.d(TAG, "ScannerHandler: Got decode succeeded message");
                // A success sets SUCCESS and issues no new request, so scanning pauses until a
                // restart arrives.
                state = State.SUCCESS;
                DecodeResult result = (DecodeResult) message.obj;
                boolean isExpectedResultType = result.getParsedResult() instanceof URIParsedResult;
                scannerHost.onDecodeResult(result, DecodeSource.convert(message.arg1));
                break;
            case 1:
                Log.d(TAG, "ScannerHandler: Got decode failed message");
                scannerHost.onDecodeResult(null, DecodeSource.convert(message.arg1));
                // A failure keeps the loop going with no state check, reporting a null result to
                // the host before it asks for the next frame.
                requestDecode();
                break;
            case 3:
                Log.d(TAG, "ScannerHandler: Got restart preview message");
                restartPreview();
                break;
        }
    }

    @Override
    public void stop() {
        state = State.DONE;
        cameraManager.stopPreview();
        // Decode requests (what 0) still queued on the decode thread are removed before it quits.
        // Then queued success and failure messages here are removed, so none of them reaches the
        // host after stop.
        decodeThread.getHandler().removeMessages(0);
        decodeThread.quit();
        removeMessages(2);
        removeMessages(1);
    }

    /**
     * 上次解码成功后，重新请求解码
     */
    private void restartPreview() {
        Log.d(TAG, "restartPreviewAndDecode(mState=" + state + ")");
        // PREVIEW means a request is already outstanding and DONE means stopped, so only SUCCESS
        // starts a new request. This avoids two frames being in flight at once.
        if (state == State.SUCCESS) {
            requestDecode();
        }
    }

    /**
     * 请求解码，利用Message同时向相机及解码线程传递消息
     */
    private void requestDecode() {
        Log.d(TAG, "restartPreviewAndDecode(mState=" + state + ")");
        // PREVIEW marks a frame request as outstanding until a result message comes back.
        state = State.PREVIEW;

        // Type, preview rectangle and size are read from the host on every request, so changes the
        // host makes take effect on the next frame.
        BarcodeType barcodeType = scannerHost.getBarcodeType();
        Log.d(TAG, "mCameraManager.requestPreviewFrame(type=" + barcodeType + ")");
        Rect rect = scannerHost.getPreviewRect();
        DecodeRequest request = new DecodeRequest(barcodeType, null, rect, scannerHost.getWidth(), scannerHost.getHeight());

        Message message = decodeThread.getHandler().obtainMessage(0, request);
        // arg1 carries the requested barcode type's integer code alongside the request object.
        message.arg1 = request.barcodeType.getValue();
        message.replyTo = replyMessenger;

        cameraManager.requestPreviewFrame(message);
    }

    /**
     * Tracks the loop: PREVIEW while a request is outstanding, SUCCESS after a decoded result, and
     * DONE after stop.
     */
    private static enum State {
        PREVIEW,
        SUCCESS,
        DONE,
        PAUSE
    }

}
