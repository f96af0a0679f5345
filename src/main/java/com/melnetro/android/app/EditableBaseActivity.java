/*
 * Activity base that hosts an EditableBaseState as its action bar delegate and routes the state's
 * callbacks back to itself. The activity's own content view becomes the state's content. Changes
 * to editable mode reach the activity's abstract onEditableChanged.
 */
package com.melnetro.android.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 可编辑界面Activity基类
 */
public abstract class EditableBaseActivity extends ActionBarActivity implements EditableInterface {

    private final EditableBaseStateImpl editableState = new EditableBaseStateImpl();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The delegate and these flags are set before super.onCreate, so they are in place while
        // the base class's onCreate runs.
        editableState.setContentViewFullScreen(false);
        editableState.setEditableInterface(this);
        setActionBarDelegate(editableState);
        setContentViewAttached(false);

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onContextActionBarVisibleChanged(boolean visible) {

    }

    /**
     * Bridges the state to the enclosing activity: the content view, edit-mode changes and retry
     * clicks all go to the activity, with the retry sent after the state's own handling.
     */
    private class EditableBaseStateImpl extends EditableBaseState {
        @Override
        protected void onEditableChanged(boolean isEditable) {
            EditableBaseActivity.this.onEditableChanged(isEditable);
        }

        @Override
        protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return getContentView();
        }

        @Override
        protected void onRetryClicked(View view) {
            super.onRetryClicked(view);
            EditableBaseActivity.this.onRetryClicked(view);
        }
    }

    /**
     * 可编辑状态改变时触发
     *
     * @param isEditable 是否进入编辑状态
     */
    protected abstract void onEditableChanged(boolean isEditable);

    @Override
    public void onActionButtonClicked(View anchor) {

    }
}
