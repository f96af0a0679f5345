/*
 * Header view for the personal page that shows one of two layouts: a portrait with a user name
 * when an account is logged in, or a default portrait with a login button when it is not. The host
 * calls onResume or refresh, which reads the current account from AccountManagerHolder, then
 * updates the text and layout visibility before the avatar. Taps on the real portrait open the
 * profile screen, and taps on the default portrait or login button start a login, each recording a
 * statistics event. disableLogin can be called at any time to detach those taps and shrink the
 * header.
 */
package com.bravadex.tmreader.common.account.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravadex.android.ui.common.CircleBitmapDrawable;
import com.bravadex.android.utils.ClickUtils;
import com.bravadex.android.utils.DisplayUtils;
import com.bravadex.android.utils.ViewUtils;
import com.bravadex.tmreader.app.ActivityUtils;
import com.bravadex.tmreader.business.personal.UserProfileActivity;
import com.bravadex.tmreader.common.account.Account;
import com.bravadex.tmreader.common.account.AccountManagerHolder;
import com.bravadex.tmreader.common.account.PortraitManager;
import com.bravadex.tmreader.common.log.statistics.api.UTRecordApi;
import com.bravadex.tmreader.common.account.LoginOptions;
import com.melnetro.android.main.R;

public class AccountHeaderView extends FrameLayout implements View.OnClickListener {

    /**
     * Shown only inside loginLayout; tapping it opens the profile, while the default portrait in
     * unloginLayout starts a login.
     */
    private ImageView portraitView;
    private TextView userNameView;
    private View loginLayout;
    private View unloginLayout;

    /**
     * 是否禁止登录
     */
    private boolean loginDisabled;


    public AccountHeaderView(Context context) {
        super(context);
        // Every constructor inflates the same layout, so the view works both from code and from
        // XML.
        init(context);
    }

    public AccountHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AccountHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_account_header, this);
        portraitView = (ImageView) findViewById(R.id.account_portrait_imageview);
        userNameView = (TextView) findViewById(R.id.user_name);
        loginLayout = findViewById(R.id.account_login_layout);
        unloginLayout = findViewById(R.id.account_unlogin_layout);
        // All three clickable children share this view's onClick, which tells them apart by id.
        portraitView.setOnClickListener(this);
        findViewById(R.id.account_default_portrait).setOnClickListener(this);
        findViewById(R.id.login_btn).setOnClickListener(this);
        // Gives the header a solid white background regardless of the layout's own background.
        setBackgroundResource(R.color.common_white);
    }

    /**
     * 禁止登录：移除点击事件并调整布局
     */
    public void disableLogin() {
        // The flag is set at once so that a refresh running before the posted block still shows
        // the user id.
        loginDisabled = true;
        // Posting runs the changes on the UI thread after the current layout pass, so the size and
        // margin are applied to a view that is already attached.
        post(new Runnable() {
            @Override
            public void run() {
                portraitView.setOnClickListener(null);
                findViewById(R.id.login_btn).setOnClickListener(null);
                findViewById(R.id.account_default_portrait).setOnClickListener(null);
                // Removes the drawables beside the name, since there is no longer anything to tap
                // through to.
                userNameView.setCompoundDrawables(null, null, null, null);

                // Fixes the header height at 150dp, converted to pixels for the device's density.
                ViewUtils.setSize(AccountHeaderView.this, -99999, DisplayUtils.dip2px(getContext(), 150.0F));
                // Sets the portrait's top margin to 15dp.
                ViewUtils.setMargins(portraitView, -99999, DisplayUtils.dip2px(getContext(), 15.0F), -99999, -99999);
            }
        });
    }

    private void login() {
        LoginOptions options = new LoginOptions.Builder().build();
        // Starts login with default options; this view gets no result back and relies on a later
        // refresh to show the new state.
        AccountManagerHolder.getAccountManager().login(getContext(), options);
        UTRecordApi.recordEvent("HomePersonalState", "cl_login");
    }

    private void openUserProfile() {
        Context context = getContext();
        ActivityUtils.startActivity(context, new Intent(context, UserProfileActivity.class));
        // Applied right after starting the activity so the transition applies to this launch.
        ActivityUtils.applyEnterTransition();
        UTRecordApi.recordEvent("HomePersonalState", "cl_account_detail");
    }

    /**
     * 刷新账号信息和头像
     */
    public void refresh(boolean force) {
        // The account is read once and passed to both steps, so the name and avatar come from the
        // same snapshot.
        Account account = AccountManagerHolder.getAccountManager().getAccount();
        updateUserInfo(account);
        updateAvatar(account, force);
    }

    public void onResume() {
        refresh(false);
    }

    private void updateUserInfo(Account account) {
        // Layout choice follows the manager's login state, not whether the account is null, so a
        // logged-in state with a null account shows an empty name.
        if (AccountManagerHolder.getAccountManager().isLoggedIn()) {
            loginLayout.setVisibility(VISIBLE);
            unloginLayout.setVisibility(GONE);
            String userIdText = account != null ? getResources().getString(R.string.user_id, account.uid) : "";
            if (loginDisabled) {
                userNameView.setText(userIdText);
            } else {
                userNameView.setText(account != null ? account.displayName : "");
            }
        } else {
            loginLayout.setVisibility(GONE);
            unloginLayout.setVisibility(VISIBLE);

            // While logged out the uid string is built but never shown; only the unlogin layout is
            // made visible.
            if (account != null && !TextUtils.isEmpty(account.uid)) {
                // 未登录时的信息暂未展示
                String userIdText = getResources().getString(R.string.user_id,
                        account.uid);
            }
        }
    }

    private void updateAvatar(Account account, boolean force) {
        // Shows any cached portrait first, so the header is never blank while a fresh one loads.
        Bitmap avatarBitmap = PortraitManager.getInstance().getPortrait();
        if (avatarBitmap != null) {
            setAvatar(avatarBitmap);
            // Without force, a cached portrait ends the update and no network load is made; with
            // force, the cached image stays on screen until the loaded one arrives.
            if (!force) {
                return;
            }
        }

        if (account != null && (!TextUtils.isEmpty(account.portraitUri) || !TextUtils.isEmpty(account.portraitUri2))) {
            // portraitUri wins, and portraitUri2 is used only when portraitUri is empty.
            String imageUrl = TextUtils.isEmpty(account.portraitUri) ? account.portraitUri2 : account.portraitUri;
            // force is passed through so PortraitManager can choose whether to bypass its cache.
            PortraitManager.getInstance().loadPortrait(imageUrl, new PortraitManager.PortraitCallback() {
                @Override
                public void onPortraitLoaded(Bitmap bitmap) {
                    setAvatar(bitmap);
                }
            }, force);
        } else {
            // With no portrait URL this shows the cached bitmap, or the default head icon when the
            // cache is also empty.
            setAvatar(avatarBitmap);
        }
    }

    private void setAvatar(Bitmap bitmap) {
        if (bitmap != null) {
            CircleBitmapDrawable drawable = new CircleBitmapDrawable(getResources(), bitmap);
            // Crops the bitmap to a circle.
            drawable.setCircle(true);
            portraitView.setImageDrawable(drawable);
        } else {
            portraitView.setImageResource(R.drawable.icon_account_head);
        }
    }

    @Override
    public void onClick(View v) {
        // Drops taps that ClickUtils rejects, which keeps a fast double tap from opening two
        // screens or two logins.
        if (!ClickUtils.canClick()) {
            return;
        }
        int id = v.getId();
        if (id == R.id.account_portrait_imageview) {
            openUserProfile();
        } else if (id == R.id.account_default_portrait || id == R.id.login_btn) {
            login();
        }
    }
}
