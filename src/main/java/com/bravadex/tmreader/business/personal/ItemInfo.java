/*
 * Mutable model for one row of a list: icon, type, texts, badge, red dot, toggle, visibility,
 * bottom divider, and a URL as navigation target. Setters return this, so an item can be built in
 * one chained expression. Every field starts at its Java default until a setter assigns it.
 */
package com.bravadex.tmreader.business.personal;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;

public class ItemInfo {
    private Drawable iconDrawable;
    private ItemType type;
    private CharSequence title;
    private String subtitle;
    private String hint;
    private String badgeText;
    private String description;
    private boolean toggleOn;
    /**
     * Defaults to false, so an item counts as hidden until setVisible(true) is called.
     */
    private boolean visible;
    private boolean badgeVisible;
    private boolean dotVisible;
    /**
     * Also defaults to false; callers must set it to get an enabled item.
     */
    private boolean enabled;
    /**
     * Null until set; it is not defaulted to NONE.
     */
    private ItemBottomLineType bottomLineType;
    private String mUrl;
    private Intent mIntent;
    /**
     * hint, description, mIntent and clickListener have getters only, so inside this class they
     * stay null.
     */
    private View.OnClickListener clickListener;

    public Drawable getIconDrawable() {
        return iconDrawable;
    }

    /**
     * Each setter returns this so calls can be chained, e.g. new
     * ItemInfo().setType(ItemType.SETTINGS).setVisible(true).
     */
    public ItemInfo setIconDrawable(Drawable iconDrawable) {
        this.iconDrawable = iconDrawable;
        return this;
    }

    public ItemType getType() {
        return type;
    }

    public ItemInfo setType(ItemType type) {
        this.type = type;
        return this;
    }

    public CharSequence getTitle() {
        return title;
    }

    public ItemInfo setTitle(CharSequence title) {
        this.title = title;
        return this;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public ItemInfo setSubtitle(String subtitle) {
        this.subtitle = subtitle;
        return this;
    }

    public String getHint() {
        return hint;
    }

    public View.OnClickListener getClickListener() {
        return clickListener;
    }

    public boolean isToggleOn() {
        return toggleOn;
    }

    /**
     * Holds only the on/off value; nothing here ties it to type or enabled.
     */
    public ItemInfo setToggleOn(boolean toggleOn) {
        this.toggleOn = toggleOn;
        return this;
    }

    public boolean isVisible() {
        return visible;
    }

    public ItemInfo setVisible(boolean visible) {
        this.visible = visible;
        return this;
    }

    public boolean isBadgeVisible() {
        return badgeVisible;
    }

    public ItemInfo setBadgeVisible(boolean badgeVisible) {
        this.badgeVisible = badgeVisible;
        return this;
    }

    public ItemBottomLineType getBottomLineType() {
        return bottomLineType;
    }

    public ItemInfo setBottomLineType(ItemBottomLineType bottomLineType) {
        this.bottomLineType = bottomLineType;
        return this;
    }

    public boolean isDotVisible() {
        return dotVisible;
    }

    public ItemInfo setDotVisible(boolean dotVisible) {
        this.dotVisible = dotVisible;
        return this;
    }

    public String getUrl() {
        return mUrl;
    }

    public ItemInfo setUrl(String mUrl) {
        this.mUrl = mUrl;
        return this;
    }

    public Intent getIntent() {
        return mIntent;
    }

    public String getBadgeText() {
        return badgeText;
    }

    public ItemInfo setBadgeText(String badgeText) {
        this.badgeText = badgeText;
        return this;
    }

    public String getDescription() {
        return description;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public ItemInfo setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    /**
     * Identifies which row an item is, letting list code tell rows apart without comparing titles.
     */
    public enum ItemType {
        MESSAGE_CENTER,
        BUY_HISTORY,
        MY_NOTE,
        ACTIVITY,
        FEEDBACK,
        COMMENT_APP,
        SETTINGS,
        WELFARE,
        DEBUG,
        FLUTTER,
        QRCODE,
    }

    /**
     * Choices for the divider under a row: none, a margin line, or a full-width line.
     */
    public enum ItemBottomLineType {
        NONE, MARGIN_LINE, FULL_LINE
    }
}
