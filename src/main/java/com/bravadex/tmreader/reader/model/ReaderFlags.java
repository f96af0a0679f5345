package com.bravadex.tmreader.reader.model;

public class ReaderFlags {

    private boolean nightMode = false;

    private boolean pageTurnModeChanged = false;

    private boolean progressScopeChanged = false;

    private boolean styleChanged = false;

    public void setProgressScopeChanged(boolean changed) {
        this.progressScopeChanged = changed;
    }

    public void setStyleChanged(boolean changed) {
        this.styleChanged = changed;
    }

    public boolean isProgressScopeChanged() {
        return this.progressScopeChanged;
    }

    public boolean isStyleChanged() {
        return this.styleChanged;
    }

    public void setNightMode(boolean nightMode) {
        this.nightMode = nightMode;
    }

    public boolean isPageTurnModeChanged() {
        return this.pageTurnModeChanged;
    }

    public void setBrightnessLocked(boolean locked) {
        this.pageTurnModeChanged = locked;
    }

    /**
     * Marks the saved page-turn mode as changed: it sets the flag that
     * ReaderDisplayManager.applyPageOptions reads to hand that mode to the engine again.
     */
    public void setPageTurnModeChanged(boolean changed) {
        this.pageTurnModeChanged = changed;
    }

    /**
     * Night mode counts here alongside the other three flags. All four start false, so
     * this stays false until a setter turns one on.
     */
    public boolean isAnySet() {
        return pageTurnModeChanged || (nightMode) || (styleChanged) || (progressScopeChanged);
    }
}
