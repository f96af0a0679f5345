/*
 * A bare developer screen. start() puts a book path into the intent. onCreate builds an OpenGL
 * read view, hands it with a page navigator to a ReaderSdk, opens the SDK with default settings
 * and then opens the book at that path. onDestroy releases the SDK.
 */
package com.bravadex.tmreader.developer.reader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.bravadex.android.readsdk.api.ReaderSdk;
import com.bravadex.android.readsdk.api.ReaderSettings;
import com.bravadex.android.readsdk.api.ReaderSettings2;
import com.bravadex.android.readsdk.content.PageNavigator;
import com.bravadex.android.readsdk.view.OpenGlReadView;

/**
 * Developer tool: opens a local book file straight in the read SDK, without the reader around it.
 */
public class ReadSdkTestActivity extends Activity {

    /**
     * Intent key written by start() and read back in onCreate for the book path.
     */
    private static final String EXTRA_PATH = "extra_book_path";

    private ReaderSdk readerSdk;

    public static void start(Context context, String path) {
        Intent intent = new Intent(context, ReadSdkTestActivity.class);
        intent.putExtra(EXTRA_PATH, path);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OpenGlReadView readView = new OpenGlReadView(this);
        setContentView(readView);
        // Created before the try, so the SDK exists for onDestroy even when opening fails.
        readerSdk = new ReaderSdk(this, readView, new PageNavigator());
        try {
            // Settings are opened before the book; an exception from either call is shown as a
            // long toast and the screen stays open.
            readerSdk.openWithSettings(ReaderSettings.createDefault(this), new ReaderSettings2());
            readerSdk.openBookAt(getIntent().getStringExtra(EXTRA_PATH), null);
        } catch (Exception e) {
            Toast.makeText(this, "打开失败：" + e, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        readerSdk.onDestroy();
    }
}
