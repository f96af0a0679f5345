/*
 * Wraps drawables so they are drawn with an alpha chosen by view state, and applies this to a
 * TextView's compound drawables, a view background or an ImageView image. Bitmap drawables are
 * rebuilt as StatefulBitmapDrawable with an alpha per state; state-list drawables are returned as
 * they are on Lollipop or later and otherwise replaced by a wrapped copy of their enabled-state
 * entry. Any other drawable type comes back unchanged, and the apply methods use that identity to
 * skip views where nothing was wrapped. The default variants pass 127 for pressed, selected or
 * focused and 76 for disabled.
 */
package com.bravadex.tmreader.ui.drawable;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.util.StateSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravadex.android.ui.util.StateDrawableHelper;
import com.bravadex.android.utils.ArrayUtils;
import com.bravadex.android.utils.SdkVersions;
import com.bravadex.tmreader.app.BaseApplication;

public class DrawableUtils {

    /**
     * Captured once when the class loads; it supplies the drawables and any Resources left null by
     * a caller.
     */
    private static Context sAppContext = BaseApplication.getAppContext();
    /**
     * Cleared for good after the helper throws NoSuchMethodError, so later lookups skip that call.
     */
    private static boolean sStateSetSupported = true;

    private static Resources resolveResources(Resources res) {
        return res == null ? sAppContext.getResources() : res;
    }


    public static Drawable createDefaultDrawable(int drawableResId) {
        return createDrawableFromResId(drawableResId, 127, 76);
    }

    public static Drawable createDrawableFromResId(int drawableResId, int activeAlpha,
            int inactiveAlpha) {
        Drawable drawable = ContextCompat.getDrawable(sAppContext, drawableResId);
        return makeStatefulDrawable(null, drawable, activeAlpha, inactiveAlpha);
    }

    public static Drawable makeStateful(Drawable drawable, int activeAlpha, int inactiveAlpha) {
        return makeStatefulDrawable(null, drawable, activeAlpha, inactiveAlpha);
    }

    public static Drawable makeStatefulDrawable(Resources res, Drawable drawable, int activeAlpha,
            int inactiveAlpha) {
        // A null drawable matches neither check and comes back as null, so callers see the same
        // reference and treat it as unchanged.
        if (BitmapDrawable.class.isInstance(drawable)) {
            return makeBitmapStateful(res, (BitmapDrawable) drawable, activeAlpha, inactiveAlpha);
        } else if (StateListDrawable.class.isInstance(drawable)) {
            return makeStateListStateful(res, (StateListDrawable) drawable, activeAlpha,
                    inactiveAlpha);
        }
        return drawable;
    }

    public static Drawable makeBitmapStateful(Resources res, BitmapDrawable bitmapDrawable,
            int activeAlpha, int inactiveAlpha) {
        if (bitmapDrawable == null) return null;

        res = resolveResources(res);

        StatefulBitmapDrawable drawable = new StatefulBitmapDrawable(res,
                bitmapDrawable.getBitmap());
        // StatefulBitmapDrawable uses the first matching entry, so this order matters: an enabled
        // view that is pressed, selected or focused gets activeAlpha, a disabled view gets
        // inactiveAlpha, and the wildcard added last gives an enabled idle view full alpha 255. An
        // alpha outside 0..255 is ignored by addState, so that entry would be missing.
        drawable.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled},
                activeAlpha);
        drawable.addState(new int[]{android.R.attr.state_selected, android.R.attr.state_enabled},
                activeAlpha);
        drawable.addState(new int[]{android.R.attr.state_focused, android.R.attr.state_enabled},
                activeAlpha);
        drawable.addState(new int[]{-android.R.attr.state_enabled}, inactiveAlpha);
        drawable.addState(StateSet.WILD_CARD, 255);
        return drawable;
    }

    public static Drawable makeStateListStateful(Resources res, StateListDrawable stateListDrawable,
            int activeAlpha, int inactiveAlpha) {
        Drawable drawable = stateListDrawable;
        if (stateListDrawable == null) return null;

        // On Lollipop or later the state list is returned as given, so callers treat it as
        // unchanged.
        if (!SdkVersions.isLollipopOrLater()) {
            res = resolveResources(res);
            // Takes the entry chosen for a plain enabled state and wraps it through
            // makeStatefulDrawable, which recurses if that entry is itself a state list; if no
            // entry is found, the original state list is returned.
            Drawable enabledDrawable = findStateDrawable(stateListDrawable,
                    new int[]{android.R.attr.state_enabled});
            if (enabledDrawable != null) {
                drawable = makeStatefulDrawable(res, enabledDrawable, activeAlpha, inactiveAlpha);
            }
        }

        return drawable;
    }

    private static Drawable findStateDrawable(StateListDrawable stateList, int[] stateSet) {
        if (!sStateSetSupported) {
            return null;
        }
        try {
            return StateDrawableHelper.findStateDrawable(stateList, stateSet);
        } catch (NoSuchMethodError e) {
            sStateSetSupported = false;
        } catch (Throwable e) {
        }
        return null;
    }

    public static void applyDefaultToTextView(TextView view) {
        applyToTextView(view, 127, 76);
    }

    public static void applyToTextView(TextView textView, int activeAlpha, int inactiveAlpha) {
        if (textView == null) {
            return;
        }
        Drawable[] drawables = textView.getCompoundDrawables();

        // left, top, right, bottom
        int count = ArrayUtils.length(drawables);
        // Any count other than four leaves the TextView untouched.
        if (count != 4) {
            return;
        }

        Drawable drawable;
        Drawable result;

        boolean modified = false;

        for (int i = 0; i < count; i++) {
            drawable = drawables[i];

            result = makeStateful(drawable, activeAlpha, inactiveAlpha);

            // Null slots and drawables that could not be wrapped keep their original reference.
            if (drawable == result) {
                continue;
            }

            drawables[i] = result;
            modified = true;
        }

        if (!modified) {
            return;
        }

        // Resets bounds of all four drawables to their intrinsic sizes; this runs only when at
        // least one slot was replaced.
        textView.setCompoundDrawablesWithIntrinsicBounds(drawables[0],
                drawables[1], drawables[2], drawables[3]);
    }

    public static void applyDefaultToBackground(View view) {
        applyToBackground(view, 127, 76);
    }

    public static void applyToBackground(View view, int activeAlpha, int inactiveAlpha) {
        if (view == null) return;

        Drawable drawable = view.getBackground();
        if (drawable == null) return;

        Drawable dest = makeStateful(drawable, activeAlpha, inactiveAlpha);

        // An unchanged background is not set again.
        if (drawable != dest) {
            ViewCompat.setBackground(view, dest);
        }
    }

    public static void applyDefaultToImage(ImageView imageView) {
        applyToImageView(imageView, 127, 76);
    }

    public static void applyToImageView(ImageView imageView, int activeAlpha, int inactiveAlpha) {
        if (imageView == null) {
            return;
        }

        Drawable drawable = imageView.getDrawable();
        if (drawable == null) {
            return;
        }

        Drawable dest = makeStateful(drawable, activeAlpha, inactiveAlpha);
        // Only a wrapped drawable replaces the current image.
        if (dest != drawable) {
            imageView.setImageDrawable(dest);
        }
    }
}
