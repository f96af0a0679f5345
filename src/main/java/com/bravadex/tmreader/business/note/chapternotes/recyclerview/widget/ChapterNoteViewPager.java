/*
 * A ViewPager whose swiping can be switched off. While scrolling is disabled, both touch hooks
 * return false, so the pager neither takes touches away from its children nor turns them into page
 * changes.
 */
package com.bravadex.tmreader.business.note.chapternotes.recyclerview.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ChapterNoteViewPager extends ViewPager {

    /**
     * Starts false, so a new pager swipes normally until setScrollable(false) is called.
     */
    private boolean scrollDisabled;

    public ChapterNoteViewPager(Context context) {
        super(context);
    }

    public ChapterNoteViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollable(boolean scrollable){
        scrollDisabled = !scrollable;

    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if(scrollDisabled){
            return false;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if(scrollDisabled){
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
