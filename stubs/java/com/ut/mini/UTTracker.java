// Stand-in for the UT analytics page and event tracker: it records nothing and sends nothing.
package com.ut.mini;

import java.util.Map;

public class UTTracker {

    public void pageAppear(Object page, String pageName) {
    }

    public void pageAppearDonotSkip(Object page, String pageName) {
    }

    public void pageDisAppear(Object page) {
    }

    public void skipPage(Object page) {
    }

    public void updatePageProperties(Object page, Map<String, String> properties) {
    }

    public void send(Map<String, String> hit) {
    }
}
