package com.bravadex.tmreader.flutter;

/**
 * Which parts of the app are Flutter pages. In this version the home (all four tabs) is one
 * Flutter page, so the personal and note pages it leads to are Flutter pages too.
 */
public class FlutterFlags {

    public static boolean isFlutterEnabled() {
        return true;
    }

    public static boolean isPersonalFlutterEnabled() {
        return isFlutterEnabled();
    }

    public static boolean isNoteFlutterEnabled() {
        return isFlutterEnabled();
    }
}
