/*
 * Action bar state that wraps the page content in an editable layout with a bottom action button
 * and an Edit menu item. Selecting that item opens or closes a context action bar. The bar's
 * visibility callback then calls handleEditModeChanged, the only place mIsEditable changes, which
 * shows or hides the action layout and calls onEditableChanged. In the context bar, the left zone
 * works either as a select-all toggle or as an exit button, and the item with id 0 ends editing.
 * Button, select-all and cancel events are passed on to the EditModeCallback set through
 * setEditableInterface. mEditActionBar is null until onCreateContextActionBar runs, and
 * refreshSelectAll and setAllSelectedBtnState dereference it.
 */
package com.bravadex.tmreader.common.framework.page;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bravadex.tmreader.app.ActionBar;
import com.bravadex.tmreader.common.log.statistics.StatisticsHelper.UTRecordApi;
import com.bravadex.tmreader.ui.menu.MenuItem;
import com.melnetro.android.main.R;

/**
 * An {@link AbstractActionBarState} that can be editable.
 *
 */
public abstract class BaseEditableState extends AbstractActionBarState
        implements EditModeCallback {

    /**
     * Id of the menu item used to control entering or leaving edit mode.
     */
    private static final int M_EDIT_MENU_ITEM_ID = 1000;

    /**
     * This may be null; every forwarding method checks it first.
     */
    private EditModeCallback mEditableInterface;
    private View mActionLayout = null;
    private TextView mActionButton = null;
    private View mRootView = null;
    private ActionBar mEditActionBar = null;
    private boolean mIsEditable = false;
    private boolean mIsShowSelectAll = true;
    /**
     * Records whether the Edit item should be present. It is also updated when there is no action
     * bar yet, so the item can be added later.
     */
    private boolean mEditButtonVisible = false;
    private boolean mShowCustomActionButton = false;
    private MenuItem mEditMenuItem = null;

    public void setEditableInterface(EditModeCallback callback) {
        this.mEditableInterface = callback;
    }

    @Override
    public View createView(ViewGroup container, Bundle savedInstanceState) {
        // The wrapper layout is inflated with no parent, and the base content is placed in its
        // container; initViews needs mRootView set first.
        View view = super.createView(container, savedInstanceState);
        mRootView = LayoutInflater.from(getContext()).inflate(R.layout.activity_editable_base_layout, null);
        FrameLayout fl = (FrameLayout) mRootView.findViewById(R.id.editable_content_container);
        fl.addView(view);
        initViews();
        return mRootView;
    }

    private void initViews() {
        mActionLayout = mRootView.findViewById(R.id.editable_delete_layout);
        // The action layout stays hidden until edit mode starts.
        mActionLayout.setVisibility(View.GONE);

        // 删除按钮
        mActionButton = (TextView) mRootView.findViewById(R.id.editable_btn_first);
        mActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onActionButtonClicked(view);
            }
        });
    }

    @Override
    public void onCreateOptionsMenuItems(ActionBar actionBar) {
        super.onCreateOptionsMenuItems(actionBar);
        // The flag is cleared so that setEditButtonVisible does not return early. For example, if
        // the flag was true it becomes false, and setEditButtonVisible(true) then adds the Edit
        // item to the newly created menu.
        boolean visible = mEditButtonVisible;
        mEditButtonVisible = false;
        setEditButtonVisible(visible);
    }

    @Override
    public void onOptionsMenuItemSelected(MenuItem item) {
        super.onOptionsMenuItemSelected(item);
        int id = item.getItemId();
        // The Edit item toggles the mode: it ends editing when already editable and begins editing
        // otherwise.
        if (id == M_EDIT_MENU_ITEM_ID) {
            if (mIsEditable) {
                endEdit();
            } else {
                beginEdit();
            }
        }
    }

    @Override
    public View onCreateContextActionBar() {
        mEditActionBar = getDefaultContextActionBar();
        mEditActionBar.setBackgroundColor(PageUtils.COLOR_WHITE);
        // mEditActionBar has to be assigned before this call, because refreshSelectAll
        // dereferences it.
        refreshSelectAll();
        mEditActionBar.setLeftZoneOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With select-all shown, the left zone toggles: when the image is selected it
                // becomes unselected, gets the select-all title and reports false; when unselected
                // it does the opposite and reports true. Without select-all, the left zone acts as
                // a back button.
                if (mIsShowSelectAll) {
                    if (mEditActionBar.isLeftZoneImageSelected()) {
                        mEditActionBar.setLeftTitle(getString(R.string.editable_meun_text_selectall));
                        mEditActionBar.setLeftZoneImageSelected(false);
                        onSelectedAllClicked(false);
                        UTRecordApi.recordEvent("ListModeBookShelfView", "list_disselect_all");
                    } else {
                        mEditActionBar.setLeftTitle(getString(R.string.editable_meun_text_cancel_selectall));
                        mEditActionBar.setLeftZoneImageSelected(true);
                        onSelectedAllClicked(true);
                        UTRecordApi.recordEvent("ListModeBookShelfView", "list_select_all");
                    }
                } else {
                    endEdit();
                }
            }
        });

        {
            // Item id 0 marks the cancel entry, and the click listener below matches on that id.
            MenuItem menu = new MenuItem(getContext(), 0, getString(R.string.editable_meun_text_cancel));
            menu.setTintList(
                    android.support.v4.content.ContextCompat.getColorStateList(getContext(), R.color.taobao_bookshelf_title_text_color));
            menu.setKeepOpen(true);
            mEditActionBar.addMenuItem(menu);
        }
        mEditActionBar.setOnMenuItemClickListener(new MenuItem.OnItemClickListener() {
            @Override
            public void onItemClick(MenuItem item) {
                if (item.getItemId() == 0) {
                    onCancelEditClick();
                }
            }
        });
        return mEditActionBar;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // While editing, Back leaves edit mode and consumes the key instead of passing it on.
        if (keyCode == KeyEvent.KEYCODE_BACK && isEditable()) {
            endEdit();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onContextActionBarVisibleChanged(boolean isVisible) {
        if (mEditActionBar != null) {
            // The select-all image is reset every time the context bar is shown or hidden.
            mEditActionBar.setLeftZoneImageSelected(false);
        }
        if (isVisible) {
            handleEditModeChanged(true);
        } else {
            handleEditModeChanged(false);
        }
        super.onContextActionBarVisibleChanged(isVisible);
    }

    @Override
    public void onCancelEditClick() {
        // Edit mode ends first, and then the callback is told about the cancel.
        endEdit();
        if (mEditableInterface != null) {
            mEditableInterface.onCancelEditClick();
        }
    }

    public void setEditActionBarTitle(CharSequence text) {
        if (mEditActionBar != null) {
            mEditActionBar.setTitle(text);
        }
    }

    /**
     * Changes the Appbar to edit state.
     */
    public void beginEdit() {
        // The action button starts disabled in edit mode until the page enables it, for example
        // after a selection.
        setActionButtonEnabled(false);
        openContextActionBar(false);
    }

    /**
     * Changes the Appbar to normal state.
     */
    public void endEdit() {
        closeContextActionBar(false);
    }

    /**
     * Sets all selected button state
     */
    public void setAllSelectedBtnState(boolean isAllSelected) {
        // true gives the unselected image with the select-all title, and false gives the selected
        // image with the cancel-select-all title. It needs the context bar to exist.
        if (isAllSelected) {
            mEditActionBar.setLeftTitle(getString(R.string.editable_meun_text_selectall));
            mEditActionBar.setLeftZoneImageSelected(false);
        } else {
            mEditActionBar.setLeftTitle(getString(R.string.editable_meun_text_cancel_selectall));
            mEditActionBar.setLeftZoneImageSelected(true);
        }
    }

    public void setShowCustomActionButton(boolean mShowCustomActionButton) {
        this.mShowCustomActionButton = mShowCustomActionButton;
    }

    public void setShowSelectAll(boolean isShow) {
        mIsShowSelectAll = isShow;
    }

    public void setActionButtonText(String text) {
        if (mActionButton != null) {
            mActionButton.setText(text);
        }
    }

    public void setActionButtonEnabled(boolean isEnabled) {
        if (mActionButton != null) {
            mActionButton.setEnabled(isEnabled);
        }
    }

    public void setEditButtonVisible(boolean isVisble) {
        // Repeated calls with the same value do nothing. Hiding the item clears the whole menu,
        // not only the Edit item.
        if (mEditButtonVisible == isVisble) {
            return;
        }
        mEditButtonVisible = isVisble;
        ActionBar actionBar = getBdActionBar();
        if (actionBar != null) {
            if (isVisble) {
                mEditMenuItem = new MenuItem(getContext(), M_EDIT_MENU_ITEM_ID,
                        getString(R.string.editable_meun_text_edit));
                mEditMenuItem.setKeepOpen(true);
                mEditMenuItem.setTintRes(PageUtils.COLOR_DARK_GRAY);
                actionBar.addMenuItem(mEditMenuItem);
            } else {
                actionBar.clearMenu();
            }
        }
    }

    public boolean isEditButtonVisible() {
        return mEditButtonVisible;
    }

    @Override
    public void onActionButtonClicked(View view) {
        if (mEditableInterface != null) {
            mEditableInterface.onActionButtonClicked(view);
        }
    }

    @Override
    public void onSelectedAllClicked(boolean isSelectedAll) {
        if (mEditableInterface != null) {
            mEditableInterface.onSelectedAllClicked(isSelectedAll);
        }
    }

    /**
     * Check if it's editable
     *
     * @return isEditable flag
     */
    public boolean isEditable() {
        return mIsEditable;
    }

    private boolean handleEditModeChanged(boolean isEditable) {
        // This returns false and skips notification when the mode is unchanged, so repeated
        // visibility callbacks do not fire onEditableChanged twice.
        if (mIsEditable == isEditable) {
            return false;
        }
        mIsEditable = isEditable;
        // With a custom action button, the built-in action layout is never shown or hidden here.
        if (!mShowCustomActionButton && mActionLayout != null) {
            int visibility = isEditable ? View.VISIBLE : View.GONE;
            mActionLayout.setVisibility(visibility);
        }
        refreshSelectAll();
        onEditableChanged(isEditable);
        return true;
    }

    private void refreshSelectAll() {
        // With select-all, the left zone shows a title without a back image; without it, the back
        // selector image is shown and the title is removed.
        if (mIsShowSelectAll) {
            mEditActionBar.setLeftTitle(getString(R.string.editable_meun_text_selectall));
            mEditActionBar.setLeftZoneImageSrc(0);
            mEditActionBar.setTitleColor(
                    android.support.v4.content.ContextCompat.getColorStateList(getContext(),
                            R.color.taobao_bookshelf_title_text_color));
            mEditActionBar.setBackImageViewVisible(false);
        } else {
            mEditActionBar.setLeftTitle(null);
            mEditActionBar.setBackImageViewVisible(true);
            mEditActionBar.setLeftSecondViewVisibility(View.GONE);
            mEditActionBar.setLeftZoneImageSrc(R.drawable.actionbar_back_selector);
        }
    }

    protected abstract void onEditableChanged(boolean isEditable);

}
