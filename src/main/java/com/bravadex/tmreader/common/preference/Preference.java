/*
 * Models one settings row and binds it to a view. getView reuses or inflates a row, then
 * onBindView pushes every field into the child views it finds, swaps in a custom layout when one
 * is set, picks the bottom divider and finally calls the BindListener. Display setters return this
 * for chaining and call notifyChanged, which passes the change to the single ChangeObserver,
 * normally the adapter that refreshes the list. A tap reaches performClick, which runs the onClick
 * hook, then the ClickListener, then the Intent.
 */
package com.bravadex.tmreader.common.preference;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnetro.android.main.R;

/**
 * <p>Represents the data behind a {@link View} that displays a single preference item.
 */
public class Preference {

    public interface ClickListener {
        /**
         * Returning true consumes the click, so performClick does not start the Intent.
         */
        public boolean onClick2(Preference preference);
    }
    
    public interface OnChangeListener {
        /**
         * Its result is what callChangeListener returns.
         */
        public boolean onChange(Preference preference, Object newValue);
    }
    
    public interface IndexChangeListener {
        public void onIndexChanged(Preference preference, int index);
    }

    public interface BindListener {
        /**
         * Called last in onBindView, after all default binding, so changes made here are not
         * overwritten.
         */
        public void onBind(Preference preference, View view);
    }
    
    /**
     * An interface which allows this preference to be observed for changes.
     */
    interface ChangeObserver {
        public void onChanged(Preference preference);
    }
    
	private final Context mContext;
	private final String key;
	
	private String mTitle;
	private String rightText;
	private Intent mIntent;
	private ClickListener clickListener;
    private OnChangeListener changeListener;
    private IndexChangeListener indexChangeListener;
    private BindListener bindListener;
	/**
	 * Only one observer is held; setObserver replaces any earlier one.
	 */
	private ChangeObserver observer;
	
	// Optional
	private int layoutResId = 0;
	private boolean bottomPlaceholderVisible;
	/**
	 * An ARGB colour applied to the bottom placeholder's background on every bind, even while the
	 * placeholder is hidden.
	 */
	private int bottomPlaceholderColor = 0xFFF0F0F0;
	private boolean bottomDividerEnabled = true;
	private boolean topPlaceholderVisible;
	private boolean topDividerVisible;
	private boolean rightArrowVisible = true;
    private boolean visible = true;
	/**
	 * For the red point image, a positive resource id wins over the drawable in onBindView, and
	 * each setter clears the other source when it is given a value.
	 */
	private int redPointResId;
	private Drawable redPointDrawable;
	private boolean redPointVisible;
	private String summary;
	private String groupTitle;
	/**
	 * Chooses which of the two bottom divider views is shown while bottomDividerEnabled is true.
	 */
	private boolean bottomDividerPrimary = true;
	
	public Preference(Context context, String key) {
		this.mContext = context;
		this.key = key;
	}
	
	public Context getContext() {
        return mContext;
    }

    /**
     * Returns the view for this Preference.
     */
    public View getView(View convertView, ViewGroup parent) {
        // A recycled convertView skips inflation but is still fully rebound. onBindView must
        // therefore set every property in both directions, or a row reused from a hidden or
        // differently styled item would keep that look.
        if (convertView == null) {
            convertView = onCreateView(parent);
        }

        onBindView(convertView);

        return convertView;
    }
	
	public int getLayoutResId() {
        return layoutResId;
    }
	
	public String getKey() {
        return key;
    }
	
	/**
     * Creates the View to be shown for this Preference.
     *
     * @param parent The parent that this View will eventually be attached to.
     * @return The View that displays this Preference.
     */
    protected View onCreateView(ViewGroup parent) {
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        // Inflated with the parent only for layout params and not attached, because the list
        // attaches the view an adapter returns.
        return layoutInflater.inflate(R.layout.view_preference_item, parent, false);
    }
    
    /**
     * Binds the created View to the Preference {@link View}, making
     * modifications to the View to match Preference item.
     * <p>
     * Make sure that you call the base class's implementation
     * of this method when overriding this method.
     *
     * @param view The View that shows Preference item.
     */
    protected void onBindView(View view) {
        // Visibility
        if (visible) {
            view.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams params = view.getLayoutParams();
            if (params != null) {
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            }
        } else {
            view.setVisibility(View.GONE);
            view.requestLayout();
            ViewGroup.LayoutParams params = view.getLayoutParams();
            if (params != null) {
                params.height = 1;
            }
        }

        // Any of these lookups may return null, and each is checked before use, so a row layout
        // may leave out any of these views.
        LinearLayout contentContainer = (LinearLayout) view.findViewById(R.id.preference_content_container);
        TextView groupTitleView = (TextView) view.findViewById(R.id.preference_group_title);
        TextView titleView = (TextView) view.findViewById(R.id.preference_title);
        TextView summaryView = (TextView) view.findViewById(R.id.preference_summary);

        View topPlaceholderView = view.findViewById(R.id.preference_content_container_top_placeholder);
        View topDividerView = view.findViewById(R.id.preference_content_container_top_divider);
        View bottomPlaceholderView = view.findViewById(R.id.preference_content_container_bottom_placeholder);
        View bottomDividerView = view.findViewById(R.id.preference_content_container_bottom_divider);
        View bottomDivider2View = view.findViewById(R.id.preference_content_container_bottom_divider2);
        View rightArrowView = view.findViewById(R.id.preference_content_right_arrow);
        View rightCheckboxView = view.findViewById(R.id.preference_content_right_checkbox);
        ImageView redPointView = (ImageView) view.findViewById(R.id.preference_content_right_red_point);
        TextView rightTextView = (TextView) view.findViewById(R.id.preference_content_right_text);

        if (titleView != null) {
            titleView.setText(mTitle);
        }

        if (rightTextView != null) {
            rightTextView.setText(rightText);
            // TextUtils.isEmpty treats null like an empty string, so both hide the view.
            rightTextView.setVisibility(TextUtils.isEmpty(rightText) ? View.GONE : View.VISIBLE);
        }

        if (summaryView != null) {
            summaryView.setText(summary);
            summaryView.setVisibility(TextUtils.isEmpty(summary) ? View.GONE : View.VISIBLE);
        }

        if (groupTitleView != null) {
            groupTitleView.setText(groupTitle);
            groupTitleView.setVisibility(TextUtils.isEmpty(groupTitle) ? View.GONE : View.VISIBLE);
        }

        if (topPlaceholderView != null) {
            topPlaceholderView.setVisibility(topPlaceholderVisible ? View.VISIBLE : View.GONE);
        }

        if (topDividerView != null) {
            topDividerView.setVisibility(topDividerVisible ? View.VISIBLE : View.GONE);
        }

        if (bottomPlaceholderView != null) {
            bottomPlaceholderView.setVisibility(bottomPlaceholderVisible ? View.VISIBLE : View.GONE);
            bottomPlaceholderView.setBackgroundColor(bottomPlaceholderColor);
        }

        if (rightArrowView != null) {
            rightArrowView.setVisibility(rightArrowVisible ? View.VISIBLE : View.GONE);
        }

        if (redPointView != null) {
            redPointView.setVisibility(redPointVisible ? View.VISIBLE : View.GONE);

            if (redPointVisible) {
                // Sources are tried in order: a positive resource id, then the drawable, then the
                // built-in red point image.
                if (redPointResId > 0) {
                    redPointView.setImageResource(redPointResId);
                } else if (redPointDrawable != null) {
                    redPointView.setImageDrawable(redPointDrawable);
                } else {
                    redPointView.setImageResource(R.drawable.common_ui_img_red_point);
                }
            }
        }

        if (contentContainer != null) {
            // Only rows with a ClickListener get the pressed selector; 0 clears any background
            // left over from reuse.
            contentContainer.setBackgroundResource(clickListener == null ?
                    0 : R.drawable.bg_common_item_selector);
        }

        if (rightCheckboxView != null) {
            // The base binding always hides the checkbox.
            rightCheckboxView.setVisibility(View.GONE);
        }

        // Runs after the default content is bound and decides whether that content or the custom
        // layout is shown.
        updateCustomLayout(view);

        // Bottom divider
        if (bottomDividerEnabled) {
            if (bottomDividerPrimary) {
                if (bottomDividerView != null) {
                    bottomDividerView.setVisibility(View.VISIBLE);
                }
                if (bottomDivider2View != null) {
                    bottomDivider2View.setVisibility(View.GONE);
                }
            } else {
                if (bottomDividerView != null) {
                    bottomDividerView.setVisibility(View.GONE);
                }
                if (bottomDivider2View != null) {
                    bottomDivider2View.setVisibility(View.VISIBLE);
                }
            }
        } else {
            if (bottomDividerView != null) {
                bottomDividerView.setVisibility(View.GONE);
            }
            if (bottomDivider2View != null) {
                bottomDivider2View.setVisibility(View.GONE);
            }
        }

        dispatchBind(view);
    }

    /**
     * With a non-zero layoutResId, the custom layout is inflated again on every bind, replacing
     * any earlier child, and the default content is hidden; with 0, the custom container is
     * emptied and hidden. Because the custom views are new after super.onBindView, a subclass must
     * look them up after calling it, as CheckedPreference does.
     */
    private void updateCustomLayout(View view) {
        ViewGroup customContainer = (ViewGroup) view.findViewById(R.id.preference_content_custom_container);
        View contentContainer = view.findViewById(R.id.preference_content_container);

        if (layoutResId != 0) {
            // Custom layout
            if (customContainer != null) {
                View layout = LayoutInflater.from(mContext).inflate(layoutResId, customContainer, false);
                customContainer.removeAllViews();
                customContainer.addView(layout);
                customContainer.setVisibility(View.VISIBLE);
                customContainer.setBackgroundResource(clickListener == null ?
                        0 : R.drawable.bg_common_item_selector);
            }
            
            if (contentContainer != null) {
                contentContainer.setVisibility(View.GONE);
            }
        } else {
            // Default layout
            if (customContainer != null) {
                customContainer.removeAllViews();
                customContainer.setVisibility(View.GONE);
            }
            
            if (contentContainer != null) {
                contentContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Package-private entry point used by the host activity's list click. onClick always runs
     * first. A ClickListener that returns true stops the click there; otherwise a set Intent is
     * started, and any exception from startActivity, such as no matching activity, is printed and
     * swallowed.
     */
    void performClick(View view) {
        onClick(view);
        
        if (clickListener != null && clickListener.onClick2(this)) {
            return;
        }
        
        if (mIntent != null) {
            try {
                mContext.startActivity(mIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    protected void onClick(View view) {
    }
	
	protected boolean callChangeListener(Object newValue) {
        // With no listener set, every new value counts as accepted.
        return changeListener != null ? changeListener.onChange(this, newValue) : true;
    }
	
	protected void dispatchBind(View view) {
        if (bindListener != null) {
            bindListener.onBind(this, view);
        }
    }
	
	protected void notifyIndexChanged(int index) {
        if (indexChangeListener != null) {
            indexChangeListener.onIndexChanged(this, index);
        }
    }
	
	/**
     * Should be called when a Preference has been changed and the
     * hierarchy above it should be notified (i.e. displaying the view).
     */
    protected void notifyChanged() {
        // The observer is null until an adapter adopts this preference, so setters called during
        // construction notify nobody.
        if (observer != null) {
            observer.onChanged(this);
        }
    }
    
    public void setObserver(ChangeObserver observer) {
        this.observer = observer;
    }
	
	public Preference setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
        return this;
    }
	
	public Preference setChangeListener(OnChangeListener changeListener) {
        this.changeListener = changeListener;
        return this;
    }
	
	public Preference setIndexChangeListener(IndexChangeListener indexChangeListener) {
        this.indexChangeListener = indexChangeListener;
        return this;
    }
	
	public Preference setBindListener(BindListener bindListener) {
        this.bindListener = bindListener;
        return this;
    }
	
	/**
	 * The layout id is also part of the view type key that PreferenceAdapter builds from class
	 * name and layout id.
	 */
	public Preference setLayoutResId(int layoutResId) {
        this.layoutResId = layoutResId;
        notifyChanged();
        return this;
    }

	public Preference setTitle(String title) {
        this.mTitle = title;
        notifyChanged();
        return this;
    }
	
	public Preference setRightText(String rightText) {
        this.rightText = rightText;
        notifyChanged();
        return this;
    }
	
	public Preference setBottomPlaceholderVisible(boolean visible) {
	    this.bottomPlaceholderVisible = visible;
	    notifyChanged();
	    return this;
	}
	
	public Preference setBottomPlaceholderColor(int color) {
        this.bottomPlaceholderColor = color;
        notifyChanged();
        return this;
    }
	
	public Preference setBottomDividerEnabled(boolean enabled) {
	    // This setter and the later boolean setters notify only on a real change, while the text
	    // setters above notify on every call.
	    if (bottomDividerEnabled != enabled) {
	        bottomDividerEnabled = enabled;
	        notifyChanged();
	    }
	    return this;
	}
	
	public Preference setTopDividerVisible(boolean visible) {
	    if (topDividerVisible != visible) {
	        topDividerVisible = visible;
	        notifyChanged();
	    }
	    return this;
	}
	
	public Preference setRightArrowVisible(boolean visible) {
	    if (rightArrowVisible != visible) {
	        rightArrowVisible = visible;
	        notifyChanged();
	    }
        return this;
    }
	
	public Preference setRedPointResId(int redPointResId) {
	    // Proceeds whenever the current id is 0 or differs from the new one. A positive id shows
	    // the point and drops the drawable, while 0 or a negative id hides it. For example, with a
	    // current id of 0, a new id of 0 still hides the point and notifies.
	    if (this.redPointResId == 0 || this.redPointResId != redPointResId) {
	        this.redPointResId = redPointResId;
	        if (this.redPointResId > 0) {
	            redPointVisible = true;
	            redPointDrawable = null;
	        } else {
	            redPointVisible = false;
	        }
	        notifyChanged();
	    }
	    return this;
	}
	
	public Preference setRedPointDrawable(Drawable redPointDrawable) {
	    // Follows the same pattern for the drawable: a non-null drawable shows the point and sets
	    // redPointResId to 0, and null hides it; the comparison is by reference.
	    if (this.redPointDrawable == null || this.redPointDrawable != redPointDrawable) {
	        this.redPointDrawable = redPointDrawable;
	        if (this.redPointDrawable != null) {
	            redPointVisible = true;
	            redPointResId = 0;
            } else {
                redPointVisible = false;
            }
	        notifyChanged();
	    }
        return this;
    }
	
	public Preference setBottomDividerPrimary(boolean primary) {
	    if (bottomDividerPrimary != primary) {
	        bottomDividerPrimary = primary;
	        notifyChanged();
	    }
        return this;
    }

}
