/*
 * Answers Flutter method-channel calls for the notes page. "requestMyNotes" reads batchId and
 * pageIndex from the argument map, fetches that page through NoteListLoader and replies with the
 * status and the raw data. "openBookShelf" jumps to the home bookshelf through OpenHandler and
 * replies true. The Context is kept for the jump until onRelease clears it.
 */
package com.bravadex.tmreader.business.note.channel;

import android.content.Context;

import com.bravadex.android.utils.ThreadUtils;
import com.bravadex.tmreader.common.jump.OpenHandler;
import com.bravadex.tmreader.common.network.request.RequestFacade;
import com.bravadex.tmreader.flutter.channel.base.BaseChannelHandler;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NoteMethodChannelHandler extends BaseChannelHandler {
    private Context mContext;

    public NoteMethodChannelHandler(Context context) {
        mContext = context;
    }

    @Override
    public void onMethodCall(final MethodCall call, final MethodChannel.Result result) {
        // Any other method name gets no reply at all on the result.
        if ("requestMyNotes".equals(call.method)) {
            handleRequestNotes(call.arguments, result);
        } else if ("openBookShelf".equals(call.method)) {
            openBookShelf(result);
        }
    }

    @Override
    protected void onRelease() {
        mContext = null;
    }

    private void handleRequestNotes(Object params, final MethodChannel.Result result) {
        // Null or non-map arguments are answered at once with an error and no request is made.
        if (!(params instanceof Map)) {
            result.error("params error", "params cannot be null", null);
            return;
        }

        // An absent batchId is sent as an empty string, and an absent or unparseable pageIndex is
        // sent as 0.
        String batchId = "";
        int pageIndex = 0;

        if (((Map) params).get("batchId") != null) {
            batchId = ((Map) params).get("batchId").toString();
        }

        if (((Map) params).get("pageIndex") != null) {
            try {
                // Parses the value's string form, so 3 and "3" both give 3, while "2.0" or "abc"
                // throw and leave the page at 0.
                pageIndex = Integer.parseInt(((Map) params).get("pageIndex").toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Map<String, String> keyValMap = new HashMap<>(3);
        String timestamp = String.valueOf(RequestFacade.getTimestamp());
        keyValMap.put("timestamp", timestamp);

        NoteListLoader.requestNoteList(batchId, pageIndex, new NoteListLoader.NoteLoadCallback() {
            @Override
            public void onResult(boolean success, String status, String message) {
                // On success Flutter receives a map with "status" and "data". On failure it
                // receives the error code "network failed". This callback runs on the loader's
                // worker thread, so the reply is sent on the main thread, as Flutter requires.
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (success) {
                            Map<String, String> resultCallback = new HashMap<>(2);
                            resultCallback.put("status", status);
                            resultCallback.put("data", message);
                            result.success(resultCallback);
                        } else {
                            result.error("network failed", "", "");
                        }
                    }
                });
            }
        });
    }

    private void openBookShelf(final MethodChannel.Result result) {
        try {
            // Jump descriptor naming the "homeShelf" page with transition 1 and empty params. A
            // JSON error is only logged, and the open is still attempted.
            JSONObject readerJump = new JSONObject();
            try {
                readerJump.put("page", "homeShelf");
                readerJump.put("transition", 1);
                readerJump.put("params", new JSONObject());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            OpenHandler openHandler = new OpenHandler(mContext, readerJump);
            openHandler.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Success is reported even when the jump failed, because every exception above is caught.
        result.success(true);
    }
}
