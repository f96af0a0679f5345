package com.bravadex.tmreader.reader.model;

public class ReaderFlags {

    private boolean nightMode = false;

    private boolean brightnessLocked = false;

    private boolean scrollLocked = false;

    private boolean touchLocked = false;

    public void setScrollLocked(boolean locked) {
        this.scrollLocked = locked;
    }

    public void setTouchLocked(boolean locked) {
        this.touchLocked = locked;
    }

    public boolean isScrollLocked() {
        return this.scrollLocked;
    }

    public boolean isTouchLocked() {
        return this.touchLocked;
    }

    public void setNightMode(boolean nightMode) {
        this.nightMode = nightMode;
    }

    public boolean isBrightnessLocked() {
        return this.brightnessLocked;
    }

    public void setBrightnessLocked(boolean locked) {
        this.brightnessLocked = locked;
    }

    /**
     * Marks the saved line height (the page-turn mode) as changed: it sets the flag that
     * ReaderDisplayManager.applyPageOptions reads to hand that mode to the engine again.
     */
    public void setLineSpacingChanged(boolean changed) {
        this.brightnessLocked = changed;
    }

    /**
     * Night mode counts as a lock here alongside the other three flags. All four start false, so
     * this stays false until a setter turns one on.
     */
    public boolean isAnyLocked() {
        return brightnessLocked || (nightMode) || (touchLocked) || (scrollLocked);
    }
}
