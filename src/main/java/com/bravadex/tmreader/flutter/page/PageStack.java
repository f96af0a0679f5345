/*
 * Counts the page paths reported by Flutter. It treats a size of one or less as the root, and it
 * notifies the listener after every push and pop, even when the stack did not change. For example,
 * pushing A reports true, pushing B reports false, and popping reports true again. Empty paths are
 * never pushed, but they still trigger a notification.
 */
package com.bravadex.tmreader.flutter.page;

import android.text.TextUtils;

import java.util.Stack;

public class PageStack {
    private Stack<String> pages;
    private Listener listener;

    public PageStack(){
        pages = new Stack<>();
    }

    public interface Listener {
        void onRootChanged(boolean isRoot);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public boolean isRootPage() {
        return pages.size() <= 1;
    }

    private void notifyListener() {
        if (listener != null) {
            listener.onRootChanged(isRootPage());
        }
    }

    protected void pushPage(String page) {
        if (!TextUtils.isEmpty(page)) {
            pages.push(page);
        }
        notifyListener();
    }

    protected void popPage() {
        if (pages.size() > 0) {
            pages.pop();
        }
        notifyListener();
    }

}
