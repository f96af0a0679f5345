package com.bravadex.android.barcode.decode;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.RemoteException;

import com.bravadex.android.barcode.BarcodeDecoder;

/**
 * Decodes frames off the main thread. A message 0 carries a DecodeRequest (arg1 its source); the
 * answer goes to its replyTo: 2 with the result when a code was found, 1 otherwise.
 */
public class DecodeThread extends HandlerThread {

    private Handler handler;

    public DecodeThread() {
        super("THREAD_BarcodeDecode");
    }

    public synchronized Handler getHandler() {
        if (handler == null) {
            handler = new Handler(getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == 0 && msg.obj instanceof DecodeRequest) {
                        decode(msg);
                    }
                }
            };
        }
        return handler;
    }

    private static void decode(Message msg) {
        DecodeResult result = BarcodeDecoder.decode((DecodeRequest) msg.obj);
        if (msg.replyTo == null) {
            return;
        }
        Message reply = Message.obtain(null, result != null ? 2 : 1, msg.arg1, 0, result);
        try {
            msg.replyTo.send(reply);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
