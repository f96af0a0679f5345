/*
 * Action bar state that places its content inside an editable layout with a bottom action button,
 * and runs an edit mode through the context action bar. The edit menu item calls beginEdit or
 * endEdit to open or close that bar. The bar's visibility callback then updates mIsEditable, the
 * bottom bar, the left zone, and finally onEditableChanged. Select-all, action-button and cancel
 * events are forwarded to an optional EditableInterface.
 */
package com.melnetro.android.app;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.melnetro.android.core.log.statistics.logger.StatisticsLogger;
import com.melnetro.android.main.R;
import com.melnetro.android.ui.menu.ActionMenuItem;

/**
 * 可编辑界面状态基类
 * <p/>
 * 提供一个actionbar 的编辑模式 和 页面底部操作按钮的可编辑基本实现
 */
public abstract class EditableBaseState extends ActionBarState implements EditableInterface {

    /**
     * May be null; each forwarded callback checks it before calling.
     */
    private EditableInterface mEditableInterface;

    public void setEditableInterface(EditableInterface editableInterface) {
        mEditableInterface = editableInterface;
    }

    private View mActionLayout = null;
    private TextView mActionButton = null;
    private View mRootView = null;

    /**
     * Marks the edit item apart from the context bar's done item, which uses id 0.
     */
    private static final int mEditMenuItemID = 1000;
    private ActionBar mEditActionBar = null;

    private boolean mIsEditable = false;
    /**
     * When true the left zone toggles select-all; when false it ends editing.
     */
    private boolean mIsShowSelectAll = true; //全选和其他操作的切换
    /**
     * Recorded even without an action bar, so onCreateOptionsMenuItems can add the item once a bar
     * exists.
     */
    private boolean mEditButtonVisible = false;
    private boolean mShowCustomActionButton = false; // 是否显示自定义的删除操作按钮
    private ActionMenuItem mEditMenuItem = null;

    @Override
    public View createView(ViewGroup parent, Bundle savedInstanceState) {
        // The superclass content is nested in editable_content_container, and the editable root is
        // returned in its place.
        final View ct = super.createView(parent, savedInstanceState);
        mRootView = LayoutInflater.from(getContext()).inflate(R.layout.activity_editable_base_layout, null);
        final FrameLayout contentContainer = (FrameLayout) mRootView.findViewById(R.id.editable_content_container);
        contentContainer.addView(ct);
        initViews();

        return mRootView;
    }

    private void initViews() {
        mActionLayout = mRootView.findViewById(R.id.editable_delete_layout);
        // Hidden until edit mode begins.
        mActionLayout.setVisibility(View.GONE);
        mActionButton = (TextView)mRootView.findViewById(R.id.editable_btn_first);
        mActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onActionButtonClicked(v);
            }
        });
    }

    @Override
    public void onCreateOptionsMenuItems(ActionBar actionBar) {
        super.onCreateOptionsMenuItems(actionBar);
        // Resets the flag first so setEditButtonVisible sees a change and adds the item to the
        // newly built bar.
        if (mEditButtonVisible) {
            mEditButtonVisible = false;
            setEditButtonVisible(true);
        }
    }

    @Override
    public void onOptionsMenuItemSelected(ActionMenuItem item) {
        super.onOptionsMenuItemSelected(item);
        if (item.getItemId() == mEditMenuItemID) {
            if (mIsEditable) {
                endEdit();
            } else {
                beginEdit();
            }
        }
    }

    @Override
    public View onCreateContextActionBar() {

        // Must be assigned before refreshSelectAll, which dereferences mEditActionBar.
        mEditActionBar = getDefaultContextActionBar();
        mEditActionBar.setBackgroundColor(ActionBarConfig.contextBarBgColor);

        refreshSelectAll();

        mEditActionBar.setLeftZoneOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A selected image means everything is selected, so a click deselects all.
                // Otherwise it selects all. The label switches to match, and each click logs a
                // statistics event.
                if (mIsShowSelectAll) {
                    boolean b = mEditActionBar.isLeftZoneImageSelected();
                    if (b) {
                        mEditActionBar.setLeftTitle(getString(R.string.editable_meun_text_selectall));
                        mEditActionBar.setLeftZoneImageSelected(false);
                        onSelectedAllClicked(false);
                        StatisticsLogger.logEvent("ListModeBookShelfView", "list_disselect_all");
                    } else {
                        mEditActionBar.setLeftTitle(getString(R.string.editable_meun_text_cancel_selectall));
                        mEditActionBar.setLeftZoneImageSelected(true);
                        onSelectedAllClicked(true);
                        StatisticsLogger.logEvent("ListModeBookShelfView", "list_select_all");
                    }
                } else {
                    endEdit();
                }

            }
        });
        // Id 0 is matched in the listener below to cancel editing.
        ActionMenuItem mMenuDone = new ActionMenuItem(getContext(),
                0, getString(R.string.editable_meun_text_cancel));
        mMenuDone.setTextColorStateList(getResources()
                .getColorStateList(R.color.taobao_bookshelf_title_text_color));
        mMenuDone.setAlwaysShow(true);

        mEditActionBar.addMenuItem(mMenuDone);
        mEditActionBar.setOnMenuItemClickListener(new ActionMenuItem.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(ActionMenuItem item) {
                if (item.getItemId() == 0) {
                    onCancelEditClick();
                }
            }
        });

        return mEditActionBar;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        // While editing, back ends edit mode and is consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK && isEditable()) {
            endEdit();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onContextActionBarVisibleChanged(boolean visible) {

        // The select-all image is cleared on every show or hide, so each edit session starts
        // unselected.
        if (mEditActionBar != null) {
            mEditActionBar.setLeftZoneImageSelected(false);
        }

        // Both branches pass the new visibility as the editable flag.
        if (visible) {
            handleEditModeChanged(true);
        }
        else {
            handleEditModeChanged(false);

        }

        super.onContextActionBarVisibleChanged(visible);

    }

    @Override
    public void onCancelEditClick() {
        endEdit();
        if (mEditableInterface != null) {
            mEditableInterface.onCancelEditClick();
        }
    }

    /**
     * set the title
     */
    public void setEditActionBarTitle(CharSequence title) {
        if (mEditActionBar != null) {
            mEditActionBar.setTitle(title);
        }
    }

    public void beginEdit() {
        // The action button starts disabled and stays so until a caller enables it. Edit mode
        // itself changes only when the context bar reports it is visible.
        setActionButtonEnabled(false);
        openContextActionBar(false);
    }

    public void endEdit() {
        closeContextActionBar(false);
    }

    /**
     * Requires the context bar to exist. True shows the select-all label with the image
     * unselected; false shows the cancel label with it selected.
     */
    public void setAllSelectedBtnState(boolean isSelected) {
        if (isSelected) {
            mEditActionBar.setLeftTitle(getString(R.string.editable_meun_text_selectall));
            mEditActionBar.setLeftZoneImageSelected(false);
        } else {
            mEditActionBar.setLeftTitle(getString(R.string.editable_meun_text_cancel_selectall));
            mEditActionBar.setLeftZoneImageSelected(true);
        }
    }

    public void setShowCustomActionButton(boolean showCustomActionButton) {
        mShowCustomActionButton = showCustomActionButton;
    }

    public void setShowSelectAll(boolean isShow) {
        mIsShowSelectAll = isShow;
    }

    public void setActionButtonText(String text) {
        if (mActionButton != null) {
            mActionButton.setText(text);
        }
    }

    public void setActionButtonEnabled(boolean enabled) {
        if (mActionButton != null) {
            mActionButton.setEnabled(enabled);
        }
    }

    /**
     * Does nothing if the visibility is unchanged. Showing adds an always-shown edit item; hiding
     * calls reset on the action bar.
     */
    public void setEditButtonVisible(boolean visible) {
        if (mEditButtonVisible != visible) {
            mEditButtonVisible = visible;
            ActionBar actionBar = getBdActionBar();
            if (actionBar != null) {
                if (mEditButtonVisible) {
                    mEditMenuItem = new ActionMenuItem(getContext(), mEditMenuItemID,
                            getString(R.string.editable_meun_text_edit));
                    mEditMenuItem.setAlwaysShow(true);
                    mEditMenuItem.setIconRes(ActionBarConfig.editMenuIconRes);
                    actionBar.addMenuItem(mEditMenuItem);
                } else {
                    actionBar.reset();
                }
            }
        }
    }

    public boolean isEditButtonVisible() {
        return mEditButtonVisible;
    }

    @Override
    public void onActionButtonClicked(View anchor) {
        if (mEditableInterface != null) {
            mEditableInterface.onActionButtonClicked(anchor);
        }
    }

    @Override
    public void onSelectedAllClicked(boolean select) {
        if (mEditableInterface != null) {
            mEditableInterface.onSelectedAllClicked(select);
        }
    }

    /**
     * 编辑状态改变时回调，此时底部操作栏的显示状态已更新
     *
     * @param editable 是否处于编辑状态
     */
    protected abstract void onEditableChanged(boolean editable);

    public boolean isEditable() {
        return mIsEditable;
    }

    /**
     * Returns true only when the mode actually changed. The bottom bar is updated before
     * onEditableChanged, as that callback documents, and stays untouched when a custom action
     * button is used.
     */
    private boolean handleEditModeChanged(boolean editable) {

        boolean result = false;
        if (mIsEditable != editable) {
            mIsEditable = editable;
            if (!mShowCustomActionButton && mActionLayout != null) {
                mActionLayout.setVisibility(editable ? View.VISIBLE : View.GONE);
            }
            refreshSelectAll();

            onEditableChanged(editable);
            result = true;
        }
        return result;
    }

    /**
     * Requires onCreateContextActionBar to have run. Select-all mode shows a text label without
     * the back image; the other mode hides the label and shows a back image.
     */
    private void refreshSelectAll() {
        if (mIsShowSelectAll) {
            mEditActionBar.setLeftTitle(getString(R.string.editable_meun_text_selectall));
            mEditActionBar.setLeftZoneImageSrc(0);
            mEditActionBar.setTitleColor(getResources()
                    .getColorStateList(R.color.taobao_bookshelf_title_text_color));
            mEditActionBar.setBackImageViewVisible(false);
        } else {
            mEditActionBar.setLeftTitle(null);
            mEditActionBar.setBackImageViewVisible(true);
            mEditActionBar.setLeftSecondViewVisibility(View.GONE);
            mEditActionBar.setLeftZoneImageSrc(R.drawable.actionbar_back_selector);
        }
    }
}
