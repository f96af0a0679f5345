/*
 * Activity that replaces the default action bar state with an editable one before the base
 * onCreate runs. The state's EditModeCallback is this activity, so action-button and cancel clicks
 * reach subclasses, while edit-mode changes and retry clicks come back through the inner state
 * class.
 */
package com.bravadex.tmreader.common.framework.page;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * An {@link ActionBarActivity} that supports an editable state.
 *
 */
public abstract class BaseEditableActivity extends ActionBarActivity
    implements EditModeCallback {

  private final EditableBaseStateImpl editableState = new EditableBaseStateImpl();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    editableState.setContentViewFullScreen(false);
    editableState.setEditableInterface(this);
    // The editable state is installed before super.onCreate so it is already the delegate when the
    // base class sets up the page.
    setActionBarDelegate(editableState);
    setCustomContentView(false);
    super.onCreate(savedInstanceState);
  }

  /**
   * Called by the inner state each time edit mode actually switches on or off.
   */
  protected abstract void onEditableChanged(boolean isEditable);

  @Override
  public void onContextActionBarVisibleChanged(boolean isVisible) {
    //Overwritten by subclasses.
  }

  @Override
  public void onActionButtonClicked(View view) {
    //Overwritten by subclasses.
  }

  /**
   * The state shows the activity's own content view inside the editable layout.
   */
  private class EditableBaseStateImpl extends BaseEditableState {

    @Override
    protected void onEditableChanged(boolean isEditable) {
      BaseEditableActivity.this.onEditableChanged(isEditable);
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
      return getContentView();
    }

    @Override
    protected void onRetryClicked(View view) {
      super.onRetryClicked(view);
      BaseEditableActivity.this.onRetryClicked(view);
    }
  }
}
