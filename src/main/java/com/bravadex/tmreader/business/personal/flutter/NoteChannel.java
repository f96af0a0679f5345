/*
 * Serves the Flutter notes page by delegating to a BookNoteHandler for one book. getNoteList is
 * the only call that creates or swaps the handler for a bookId. The other calls (jump, type
 * change, edit, delete) reuse whichever handler already exists and report error "2" when there is
 * none. Results come back from handler callbacks as a JSON string of notes or as one of the small
 * string error codes declared at the top.
 */
package com.bravadex.tmreader.business.personal.flutter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.bravadex.reader.note.model.BookNote;
import com.bravadex.tmreader.flutter.channel.base.BaseChannelHandler;
import com.bravadex.tmreader.reader.business.note.BookNoteHandler;
import com.google.gson.Gson;
import com.melnetro.android.AppConfig;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.List;

public class NoteChannel extends BaseChannelHandler {

    /**
     * Error codes sent to Flutter: "0" sync succeeded with no notes, "1" sync failed with no
     * notes, "2" no handler, "3" empty note id, "4" an operation returned no notes.
     */
    private final String codeSyncEmpty = "0";
    private final String codeLocalEmpty = "1";
    private final String codeNotReady = "2";
    private final String codeInvalidArgs = "3";
    private final String codeNoNotes = "4";

    private Context mContext;
    private BookNoteHandler noteManager;

    public NoteChannel(Context context) {
        mContext = context;
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        if ("getNoteList".equals(call.method)) {
            getNoteList(call, result);
        } else if ("setNoteType".equals(call.method)) {
            setNoteType(call, result);
        } else if ("showEditDialog".equals(call.method)) {
            showEditDialog(call, result);
        } else if ("deleteNote".equals(call.method)) {
            deleteNote(call, result);
        } else if ("jumpBookNote".equals(call.method)) {
            jumpToNote(call, result);
        }
    }

    /**
     * Needs the handler built by an earlier getNoteList, because ensureNoteManager is not called
     * here.
     */
    private void jumpToNote(MethodCall call, MethodChannel.Result result) {
        String bookId = call.argument("bookId");
        String noteUuid = call.argument("noteUuid");
        if(!isNoteManagerReady()){
            result.error(codeNotReady,"",null);
            return;
        }
        if (noteManager != null) {
            noteManager.shareNote(noteUuid,createLocalNoteCallback(result));
        }
    }

    private void getNoteList(MethodCall call, MethodChannel.Result result) {
        String bookId = call.argument("bookId");
        // Defaults to a network sync: a missing argument makes the Boolean unboxing throw, and the
        // catch keeps true.
        boolean syncNet = true;
        try {
            syncNet = call.argument("syncNet");
        } catch (Exception e) {
        }
        // This must run before the readiness check, since it is the only place the handler is
        // created.
        ensureNoteManager(bookId);
        if(!isNoteManagerReady()){
            result.error(codeNotReady,"",null);
            return;
        }
        if (syncNet) {
            noteManager.syncAndLoad(createSyncNoteCallback(result));
        } else {
            noteManager.loadNotes(createLocalNoteCallback(result));
        }
    }

    private void setNoteType(MethodCall call, MethodChannel.Result result) {
        String noteUuid = call.argument("noteUuid");
        int noteType = call.argument("noteType");
        if(!isNoteManagerReady()){
            result.error(codeNotReady,"",null);
            return;
        }
        if (noteManager != null && !TextUtils.isEmpty(noteUuid)) {
            noteManager.changeNoteType(noteUuid,noteType,createLocalNoteCallback(result));
        }
    }

    private void showEditDialog(MethodCall call, MethodChannel.Result result) {
        // The whole argument payload is taken as the note uuid, not a named key.
        String noteUuid = call.arguments();
        if(!isNoteManagerReady()){
            result.error(codeNotReady,"",null);
            return;
        }
        noteManager.openNote(noteUuid,createLocalNoteCallback(result));
    }

    private void deleteNote(MethodCall call, MethodChannel.Result result) {
        // Readiness is checked before the argument, so with no handler an empty uuid still gets
        // "2" rather than "3".
        if(!isNoteManagerReady()){
            result.error(codeNotReady,"",null);
            return;
        }
        String noteUuid = call.arguments();
        if (TextUtils.isEmpty(noteUuid)) {
            result.error(codeInvalidArgs,"",null);
            return;
        }
        if (noteManager != null) {
            noteManager.deleteNote(noteUuid,createLocalNoteCallback(result));
        }
    }

    @Override
    protected void onRelease() {
        // With mContext null, the instanceof check in ensureNoteManager fails, so no handler can
        // be rebuilt and later calls report not ready.
        mContext = null;
        noteManager = null;
    }

    private BookNoteHandler.Callback createSyncNoteCallback(final MethodChannel.Result result) {
        return new BookNoteHandler.Callback() {
            @Override
            public void onResult(boolean success, List<BookNote> list) {
                // A non-empty list wins regardless of success; only an empty or null list uses the
                // flag to choose "0" after a good sync or "1" after a failed one.
                if (list != null && !list.isEmpty()) {
                    String s = new Gson().toJson(list);
                    result.success(s);
                } else {
                    if(success) {
                        result.error(codeSyncEmpty, "", null);
                    }else{
                        result.error(codeLocalEmpty,"",null);
                    }
                }
            }
        };
    }

    private BookNoteHandler.Callback createLocalNoteCallback(final MethodChannel.Result result) {
        return new BookNoteHandler.Callback() {
            @Override
            public void onResult(boolean isSync, List<BookNote> list) {
                // The boolean is ignored here; any empty or null list maps to "4".
                if (list != null && !list.isEmpty()) {
                    String s = new Gson().toJson(list);
                    result.success(s);
                } else {
                    result.error(codeNoNotes, "", null);
                }
            }
        };
    }

    private void ensureNoteManager(String bookId) {
        // Rebuilds when there is no handler, or when a non-empty bookId differs from the current
        // one. With a handler for "A", a call with "" keeps "A", while "B" builds a new one.
        boolean needEnsure = noteManager == null
                || (!TextUtils.equals(noteManager.getBookId(), bookId) && !TextUtils.isEmpty(bookId));
        // A handler needs an Activity, so a non-Activity context leaves noteManager unchanged.
        if (needEnsure && mContext instanceof Activity) {
            noteManager = new BookNoteHandler((Activity) mContext, bookId);
        }
    }

    private boolean isNoteManagerReady() {
        boolean ready = noteManager != null;
        // In debug builds a missing handler throws instead of returning false, so the problem
        // surfaces at once rather than as error "2".
        if(AppConfig.DEBUG && !ready) {
            throw new RuntimeException("ERROR_CODE_ARGUMENTS_WRONG");
        }
        return ready;
    }
}
