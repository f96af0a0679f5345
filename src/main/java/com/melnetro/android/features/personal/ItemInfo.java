/*
 * Holds the display data for one row of a personal-page list: its kind, icon, title and subtitle,
 * a badge, a switch with its checked state, a bottom divider style, and a URL or tag to act on.
 * Each setter returns this, so a row can be built in one chained expression such as new
 * ItemInfo().setType(ItemType.SETTINGS).setTitle(...).setShowBadge(true). Getters return the
 * stored value, which is null or false when it was never set.
 */
package com.melnetro.android.features.personal;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;

public class ItemInfo {
    /**
     * The kind of entry a row stands for, stored by setType and returned by getType; it stays null
     * until set.
     */
    public enum ItemType {
        MESSAGE_CENTER,
        BUY_HISTORY,
        FEEDBACK,
        COMMENT_APP,
        SETTINGS,
        WELFARE,
        DEBUG,
        QRCODE
    }

    /**
     * Divider choice below a row, read back through getBottomLineType; until setBottomLineType is
     * called the field is null, which is distinct from NONE.
     */
    public enum ItemBottomLineType {
        NONE,
        MARGIN_LINE,
        FULL_LINE
    }

    private Drawable iconDrawable;
    private ItemType type;
    /**
     * The field is a CharSequence rather than a String, so a title may carry styled spans.
     */
    private CharSequence title;
    private String subtitle;
    private String description;
    private boolean showBadge;
    /**
     * Checked state of the row's switch, stored apart from showSwitch, so the value is kept even
     * while the switch is hidden.
     */
    private boolean checked;
    private boolean showSwitch;
    private String tag;
    private String extra;
    private View.OnClickListener clickListener;
    private boolean clickable;
    private ItemBottomLineType bottomLineType;

    /**
     * Target URL kept separately from tag; neither is validated here, and both are stored exactly
     * as given.
     */
    private String mUrl;
    private Intent mIntent;

    private boolean showNewTag;

    public Drawable getIconDrawable() {
        return iconDrawable;
    }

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

    public String getDescription() {
        return description;
    }

    public View.OnClickListener getClickListener() {
        return clickListener;
    }

    public boolean isShowBadge() {
        return showBadge;
    }

    public ItemInfo setShowBadge(boolean showBadge) {
        this.showBadge = showBadge;
        return this;
    }

    public boolean isChecked() {
        return checked;
    }

    public ItemInfo setChecked(boolean checked) {
        this.checked = checked;
        return this;
    }

    public boolean isShowSwitch() {
        return showSwitch;
    }

    public ItemInfo setShowSwitch(boolean showSwitch) {
        this.showSwitch = showSwitch;
        return this;
    }

    public ItemBottomLineType getBottomLineType() {
        return bottomLineType;
    }

    public ItemInfo setBottomLineType(ItemBottomLineType type) {
        this.bottomLineType = type;
        return this;
    }

    public boolean isClickable() {
        return clickable;
    }

    public ItemInfo setClickable(boolean clickable) {
        this.clickable = clickable;
        return this;
    }

    public String getUrl() {
        return mUrl;
    }

    public ItemInfo setUrl(String url) {
        this.mUrl = url;
        return this;
    }

    public Intent getIntent() {
        return mIntent;
    }

    public String getTag() {
        return tag;
    }

    public ItemInfo setTag(String tag) {
        this.tag = tag;
        return this;
    }

    public String getExtra() {
        return extra;
    }

    public boolean isShowNewTag() {
        return showNewTag;
    }

    public ItemInfo setShowNewTag(boolean showNewTag) {
        this.showNewTag = showNewTag;
        return this;
    }
}
