/*
 * Chainable holder for one tab's id, label, text color, icon, tag and key, which BaseTabHost reads
 * when it builds the tab's indicator; each setter returns the same instance.
 */
package com.bravadex.tmreader.ui.tabhost;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

public class TabItemInfo {
    /**
     * Becomes the indicator view's id.
     */
    private int mId;
    private String mText;
    private ColorStateList textColor;
    private Drawable icon;
    private Drawable indicatorBackground;
    /**
     * Used as the TabSpec tag and passed to createTabState.
     */
    private String mTag;
    /**
     * Must be set before the tab is built, since BaseTabHost reads its key without a null check.
     */
    private TabKey tabKey;

    public TabItemInfo setId(int id){
        mId = id;
        return this;
    }
    
    public TabItemInfo setText(String text){
        this.mText = text;
        return this;
    }
    
    public TabItemInfo setTextColor(ColorStateList color){
        this.textColor = color;
        return this;
    }
    
    public TabItemInfo setIcon(Drawable iconDrawable){
        this.icon = iconDrawable;
        return this;
    }

    public TabItemInfo setTag(String tag){
        this.mTag = tag;
        return this;
    }

    public TabItemInfo setTabKey(TabKey key){
        this.tabKey = key;
        return this;
    }

    public String getText(){
        return this.mText;
    }

    public ColorStateList getTextColor(){
        return this.textColor;
    }

    public Drawable getIcon(){
        return this.icon;
    }

    public Drawable getIndicatorBackground(){
        return this.indicatorBackground;
    }

    public String getTag(){
        return this.mTag;
    }

    public int getId(){
        return this.mId;
    }

    public TabKey getTabKey(){
        return this.tabKey;
    }
}
