/*
 * A profile screen for the signed-in account that shows the nickname and gender as read-only text
 * above an account header. onCreate enables the login check and closes the screen when a login is
 * still required. Otherwise it wires the views, registers an account listener and fills the fields
 * from AccountManager. The listener refreshes the header whenever the account changes, and
 * onDestroy unregisters it.
 */
package com.melnetro.android.features.personal;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravadex.android.utils.ViewUtils;
import com.melnetro.android.app.ActionBar;
import com.melnetro.android.app.ActionBarActivity;
import com.melnetro.android.core.account.AccountInfo;
import com.melnetro.android.core.account.AccountManager;
import com.melnetro.android.core.account.OnAccountStatusChangedListener;
import com.melnetro.android.core.account.ui.AccountHeaderView;
import com.melnetro.android.main.R;
import com.melnetro.android.ui.menu.ActionMenuItem;

/**
 * 个人信息页
 */
public class UserProfileActivity extends ActionBarActivity implements View.OnClickListener {
    private static final String[] genderOptions = {"男", "女", "保密"};
    private TextView nickNameText;
    private EditText nickNameEdit;
    private ImageView usernameDeleteButton;
    private TextView genderText;
    private AccountInfo account;
    private AccountHeaderView headerView;

    /**
     * Registered in onCreate after headerView is assigned and removed in onDestroy;
     * refreshAccount(true) redraws the header for the new account.
     */
    private OnAccountStatusChangedListener accountListener = new OnAccountStatusChangedListener() {
        @Override
        public void onAccountChanged(AccountInfo oldAccountInfo, AccountInfo curAccountInfo) {
            if (headerView != null) {
                headerView.refreshAccount(true);
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This is set before super.onCreate, so the login check is already enabled while the base
        // activity sets itself up and before isLoginRequired is asked.
        setLoginCheckEnabled(true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);
        // When a login is still required, the screen closes at once, and none of the views,
        // listeners or data below are set up.
        if (isLoginRequired()) {
            finish();
            return;
        }

        nickNameText = (TextView) findViewById(R.id.nick_name_text);
        nickNameEdit = (EditText) findViewById(R.id.nick_name_edit);
        usernameDeleteButton = (ImageView) findViewById(R.id.btn_username_delete);
        genderText = (TextView) findViewById(R.id.gender);

        headerView = (AccountHeaderView) findViewById(R.id.header_view);
        headerView.lockHeaderLayout();

        genderText.setOnClickListener(this);
        nickNameText.setOnClickListener(this);
        usernameDeleteButton.setOnClickListener(this);

        // The gender-change button is made invisible, and both it and the username delete button
        // are resized and stripped of margins, so they take no room beside their text.
        ImageView changeGenderBtn = (ImageView) findViewById(R.id.btn_change_gender);
        ViewUtils.setViewVisibility(changeGenderBtn, View.INVISIBLE);
        ViewUtils.setViewSize(changeGenderBtn, 0, -99999);
        ViewUtils.setViewSize(usernameDeleteButton, 0, -99999);

        ViewUtils.setViewMargins(changeGenderBtn, 0, 0, 0, 0);
        ViewUtils.setViewMargins(usernameDeleteButton, 0, 0, 0, 0);

        AccountManager.getInstance().addAccountStatusListener(accountListener);

        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The header is only found after the login check passes, so it may be null when the screen
        // closed early in onCreate.
        if (headerView != null) {
            headerView.onResume();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AccountManager.getInstance().removeAccountStatusListener(accountListener);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    /**
     * Copies the current account's nickname into both the label and the edit field and its gender
     * into the gender label; it relies on getAccountInfo returning an account, which onCreate
     * reaches only after the login check passes.
     */
    private void initData() {
        account = AccountManager.getInstance().getAccountInfo();
        nickNameText.setText(account.nickName);
        nickNameEdit.setText(account.nickName);
        genderText.setText(account.gender);
        setEditable(false);
    }

    private void setEditable(boolean modifyFlag) {
    }

    @Override
    public void onCreateOptionsMenuItems(ActionBar actionBar) {

    }

    @Override
    public void onOptionsMenuItemSelected(ActionMenuItem item) {
    }

    @Override
    public void onClick(View v) {
    }
}
