/*
 * Holds one keyboard entry: the code text inserted into the edit field, the drawable shown in the
 * grid, and a flag marking the delete key, which Page creates with null name and code.
 */
package com.bravadex.android.ui.emoji;

import android.graphics.drawable.Drawable;

public class EmojiItem {

    private String name;

    private String code;

    private Drawable drawable;

    private boolean delete;

    public EmojiItem(String name, String code) {
        this.name = name;
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    public boolean isDelete() {
        return delete;
    }

    public void setDelete(boolean delete) {
        this.delete = delete;
    }
}
