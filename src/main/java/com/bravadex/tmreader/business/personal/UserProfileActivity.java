/*
 * Shows the logged-in user's header, nickname and gender. onCreate turns on the login check before
 * super.onCreate and finishes at once if login is still required. Otherwise it looks up the views,
 * hides and resizes the gender and delete buttons, registers the account listener and fills the
 * fields from the current account. The listener refreshes only the header on account changes and
 * is removed in onDestroy; onResume passes the resume on to the header view.
 */
package com.bravadex.tmreader.business.personal;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravadex.android.utils.ViewUtils;
import com.bravadex.tmreader.app.ActionBar;
import com.bravadex.tmreader.common.account.Account;
import com.bravadex.tmreader.common.account.AccountManagerHolder;
import com.bravadex.tmreader.common.account.OnAccountStatusChangedListener;
import com.bravadex.tmreader.common.account.ui.AccountHeaderView;
import com.bravadex.tmreader.common.framework.page.ActionBarActivity;
import com.bravadex.tmreader.ui.menu.MenuItem;
import com.melnetro.android.main.R;

public class UserProfileActivity extends ActionBarActivity implements View.OnClickListener {

    private static final String[] genderNames = {"男", "女", "保密"};
    private TextView nickNameText;
    private EditText nickNameEdit;
    private ImageView deleteButton;
    private TextView genderText;

    private AccountHeaderView headerView;


    private Account userInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the flag is in place while the base class's onCreate runs.
        setLoginCheckEnabled(true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);
        // Finishing here returns before any view lookup or listener registration, so the view
        // fields stay null.
        if (isLoginRequired()) {
            finish();
            return;
        }
        nickNameText = (TextView) findViewById(R.id.nick_name_text);
        nickNameEdit = (EditText) findViewById(R.id.nick_name_edit);
        deleteButton = (ImageView) findViewById(R.id.btn_username_delete);
        genderText = (TextView) findViewById(R.id.gender);
        headerView = (AccountHeaderView) findViewById(R.id.header_view);
        // Turns off the header's login entry, since this screen is reached only with a logged-in
        // account.
        headerView.disableLogin();
        genderText.setOnClickListener(this);
        nickNameText.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        ImageView changeGenderImg = (ImageView) findViewById(R.id.btn_change_gender);
        ViewUtils.setVisibility(changeGenderImg, View.INVISIBLE);
        ViewUtils.setSize(changeGenderImg, 0, -99999);
        ViewUtils.setSize(deleteButton, 0, -99999);
        ViewUtils.setPadding(changeGenderImg, 0, 0, 0, 0);
        ViewUtils.setPadding(deleteButton, 0, 0, 0, 0);
        AccountManagerHolder.getAccountManager().addAccountListener(accountListener);

        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Guarded because the header is found only when onCreate gets past the login check.
        if (headerView != null) {
            headerView.onResume();
        }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        AccountManagerHolder.getAccountManager().removeAccountListener(accountListener);
    }

    private void initData() {
        // The account is read once. Later account changes refresh only the header, not the
        // nickname or gender text.
        userInfo = AccountManagerHolder.getAccountManager().getAccount();
        nickNameText.setText(userInfo.displayName);
        nickNameEdit.setText(userInfo.displayName);
        genderText.setText(userInfo.gender);
        setEditMode(false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);

    }

    private void setEditMode(boolean editMode) {

    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void onCreateOptionsMenuItems(ActionBar actionBar) {

    }

    @Override
    public void onOptionsMenuItemSelected(MenuItem menuItem) {

    }

    /**
     * Created with the activity instance, before onCreate registers it, so the same object can be
     * removed in onDestroy.
     */
    private OnAccountStatusChangedListener accountListener = new OnAccountStatusChangedListener() {

        @Override
        public void onAccountChanged(Account oldAccount, Account account) {
            if (headerView != null) {
                headerView.refresh(true);
            }
        }
    };
}
