/*
 * A BitmapDrawable that changes its alpha, or would show a child drawable, by the current view
 * state. addState puts entries into StateListState as two parallel arrays of state sets and
 * values. onStateChange takes the first entry matching the state, falling back to an entry that
 * matches the wildcard state, and applies an Integer value as alpha or a Drawable value as the
 * active child that draw, bounds and visibility are handed to. alpha holds the value set from
 * outside and currentAlpha the one last applied, so a state without an entry falls back to the
 * outside value.
 */
package com.bravadex.tmreader.ui.drawable;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.StateSet;

import com.bravadex.android.utils.ArrayUtils;

public class StatefulBitmapDrawable extends BitmapDrawable implements Drawable.Callback {

    private StateListState stateList;
    private Drawable activeDrawable;
    private int alpha = 255;
    private int currentAlpha = 255;

    private StatefulBitmapDrawable() {
        this((Resources) null, null);
    }

    public StatefulBitmapDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);
        stateList = new StateListState(null, this, res);
        // With no entries yet, no index is found and alpha stays 255, so nothing changes here.
        onStateChange(getState());
    }

    private StatefulBitmapDrawable(StateListState stateList, Bitmap bitmap, Resources res) {
        super(res, bitmap);
        // Takes the source state's arrays by reference rather than copying them.
        this.stateList = new StateListState(stateList, this, res);
        onStateChange(getState());
    }

    public void addState(int[] stateSet, int alpha) {
        // Out-of-range alpha is dropped without notice; the current state is evaluated again so a
        // new entry takes effect at once.
        if (alpha >= 0 && alpha <= 255) {
            stateList.addStateSet(stateSet, alpha);
            onStateChange(getState());
        }
    }

    /**
     * Changes only the applied alpha, leaving the outside alpha as the fallback.
     */
    private void applyAlpha(int alpha) {
        currentAlpha = alpha;
        super.setAlpha(alpha);
    }

    @Override
    public void setAlpha(int alpha) {
        // The outside value is applied to the paint at once and used when no state entry matches.
        this.alpha = alpha;
        super.setAlpha(alpha);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        if (activeDrawable != null) {
            activeDrawable.setBounds(bounds);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (activeDrawable != null) {
            activeDrawable.draw(canvas);
        } else {
            super.draw(canvas);
        }
    }

    @Override
    protected boolean onStateChange(int[] stateSet) {
        int alpha = this.alpha;
        Drawable drawable = null;
        // First match wins; e.g. with the entries built in DrawableUtils, an enabled and pressed
        // state matches index 0 and gives its active alpha.
        int index = stateList.findStateIndex(stateSet);
        if (index < 0) {
            index = stateList.findStateIndex(StateSet.WILD_CARD);
        }
        if (index >= 0) {
            Object state = stateList.drawables[index];
            if (state instanceof Drawable) {
                drawable = (Drawable) state;
            } else if (Integer.class.isInstance(state)) {
                alpha = (Integer) state;
            }
        } else {
            // No entry applies, so the outside alpha is used.
            alpha = this.alpha;
        }

        boolean changed = false;
        if (alpha != currentAlpha) {
            applyAlpha(alpha);
            changed = true;
        }

        // updateDrawable is called before the || so it runs even when the alpha already changed.
        boolean flag = updateDrawable(drawable) || changed;
        // The superclass still sees the state change; either result reports a change.
        boolean superFlag = super.onStateChange(stateSet);
        return superFlag||flag;
    }

    private boolean updateDrawable(Drawable newDrawable) {
        if (activeDrawable == newDrawable) {
            return false;
        }

        if (activeDrawable != null) {
            activeDrawable.setVisible(false, false);
        }

        if (newDrawable != null) {
            // Mutating keeps alpha and state changes off other drawables that share its constant
            // state.
            newDrawable.mutate();
            newDrawable.setAlpha(alpha);
            newDrawable.setVisible(isVisible(), true);
            newDrawable.setState(getState());
            newDrawable.setLevel(getLevel());
            newDrawable.setBounds(getBounds());
        }

        activeDrawable = newDrawable;

        // Reports a change whenever the active child is replaced, including a swap to null.
        return true;
    }

    @Override
    public boolean isStateful() {
        // Reports state interest only once an entry exists, so a host does not need to push state
        // before that.
        return stateList.size > 0;
    }

    @Override
    public void invalidateDrawable(Drawable who) {
        // Only the active child's requests are forwarded, with this drawable as the source.
        if (who == activeDrawable && getCallback() != null) {
            getCallback().invalidateDrawable(this);
        }
    }

    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
        if (who == activeDrawable && getCallback() != null) {
            getCallback().scheduleDrawable(this, what, when);
        }
    }

    @Override
    public void unscheduleDrawable(Drawable who, Runnable what) {
        if (who == activeDrawable && getCallback() != null) {
            getCallback().unscheduleDrawable(this, what);
        }
    }

    @Override
    public boolean setVisible(boolean visible, boolean restart) {
        boolean changed = super.setVisible(visible, restart);
        if (activeDrawable != null) {
            // The active child follows this drawable's visibility.
            activeDrawable.setVisible(visible, restart);
        }
        return changed;
    }

    /**
     * Holds the state table that newDrawable uses to build further instances with the same
     * entries.
     */
    static class StateListState extends ConstantState {

        private int[][] stateSets;
        Object[] drawables;

        private int size;
        private StatefulBitmapDrawable owner;
        private final Resources resources;

        StateListState(StateListState orig, StatefulBitmapDrawable owner, Resources res) {
            this.owner = owner;
            resources = res;
            if (orig != null) {
                // Drawable entries are rewired to the new owner and hidden; their callbacks no
                // longer point to the previous owner.
                stateSets = orig.stateSets;
                drawables = orig.drawables;
                final int N = drawables.length;
                for (int i = 0; i < N; i++) {
                    Object object = drawables[i];
                    if (Drawable.class.isInstance(object)) {
                        Drawable drawable = (Drawable) drawables[i];
                        drawable.setCallback(this.owner);
                        drawable.setVisible(false, true);
                    }
                }
            } else {
                // Initial capacity of four entries.
                drawables = new Object[4];
                stateSets = new int[4][];
            }
        }

        void addStateSet(int[] stateSet, int alpha) {
            int pos = appendEntry(alpha);
            stateSets[pos] = stateSet;
        }

        private int appendEntry(Object o) {
            final int pos = size;
            if (pos >= drawables.length) {
                // Grows by two slots: the fifth entry, as added by DrawableUtils, grows the arrays
                // from 4 to 6.
                growArray(pos, pos + 2);
            }
            drawables[pos] = o;
            size++;
            return pos;
        }

        private void growArray(int oldSize, int newSize) {
            Object[] newDrawables = new Object[newSize];
            System.arraycopy(drawables, 0, newDrawables, 0, oldSize);
            drawables = newDrawables;

            int[][] newStateSets = new int[newSize][];
            System.arraycopy(stateSets, 0, newStateSets, 0, oldSize);
            stateSets = newStateSets;
        }

        private int findStateIndex(int[] stateSet) {
            if (ArrayUtils.isEmpty(stateSets)) return -1;

            // Only the first size slots are searched; null state sets are skipped.
            final int N = size;
            for (int i = 0; i < N; i++) {
                final int[] states = stateSets[i];
                if (states != null && StateSet.stateSetMatches(states, stateSet)) {
                    return i;
                }
            }

            return -1;
        }

        @Override
        public Drawable newDrawable() {
            // Uses the owner's current bitmap, or none if there is no owner.
            return new StatefulBitmapDrawable(this, owner != null ? owner.getBitmap() : null, resources);
        }

        @Override
        public int getChangingConfigurations() {
            return 0;
        }
    }
}
