/*
 * Declares a typeface loader that starts loading and reports its state and file path, plus a
 * callback type with events for download start, finish, progress, errors and a selected typeface
 * path.
 */
package com.bravadex.reader.menu;

public interface TypefaceMenuContract {

    interface TypefaceLoader {
        void startLoading();

        int getLoadState();

        String getTypefacePath();

        void setCallback(TypefaceCallback callback);

        void onDestroy();
    }

    interface TypefaceCallback {

        void onDownloadStart();

        void onDownloadFinish();

        void onTypefaceSelected(String path);

        void onError();

        void onProgressChanged(int percent);
    }
}
