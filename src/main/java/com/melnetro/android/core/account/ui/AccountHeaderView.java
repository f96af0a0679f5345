/*
 * Shows either the signed-in user's name and round avatar or a login prompt, inflated from
 * view_account_header. Owners call onResume or refreshAccount, which read the current AccountInfo
 * from AccountManager, toggle between the login and unlogin layouts, and fill the portrait from
 * the AvatarLoader cache or an asynchronous load. Taps on the portrait open the profile screen,
 * and taps on the default portrait or the login button start login; both are gated by
 * FlagUtils.isClickAllowed and logged to StatisticsLogger. lockHeaderLayout turns the header into
 * a fixed, non-clickable form that shows the user ID instead of the nickname.
 */
package com.melnetro.android.core.account.ui;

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

import com.bravadex.android.utils.FlagUtils;
import com.bravadex.android.utils.ViewUtils;
import com.bravadex.android.utils.ThreadUtils;
import com.melnetro.android.app.ActivityHelper;
import com.melnetro.android.core.account.AccountInfo;
import com.melnetro.android.core.account.AccountManager;
import com.melnetro.android.core.account.AvatarLoader;
import com.melnetro.android.core.account.LoginParams;
import com.melnetro.android.core.log.statistics.event.StatisticsLogger;
import com.melnetro.android.features.personal.UserProfileActivity;
import com.melnetro.android.main.R;
import com.melnetro.android.ui.CircularBitmapDrawable;

public class AccountHeaderView extends FrameLayout implements View.OnClickListener {
    private ImageView portraitView;
    /**
     * Set only by lockHeaderLayout; when true, a logged-in refresh shows the formatted user ID
     * rather than the nickname.
     */
    private boolean showUserId;
    private TextView userNameView;
    /**
     * Exactly one of loginLayout and unloginLayout is made visible on each refresh.
     */
    private View loginLayout;
    private View unloginLayout;

    public AccountHeaderView(Context context) {
        super(context);
        init(context);
    }

    public AccountHeaderView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init(context);
    }

    public AccountHeaderView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_account_header, this);
        this.portraitView = (ImageView) findViewById(R.id.account_portrait_imageview);
        this.userNameView = (TextView) findViewById(R.id.user_name);
        this.loginLayout = findViewById(R.id.account_login_layout);
        this.unloginLayout = findViewById(R.id.account_unlogin_layout);
        this.portraitView.setOnClickListener(this);
        findViewById(R.id.account_default_portrait).setOnClickListener(this);
        findViewById(R.id.login_btn).setOnClickListener(this);
    }

    /**
     * The flag takes effect on the next refresh, since this method does not refresh the text
     * itself. The view changes are posted to the view's queue, so they run on the UI thread after
     * work already queued there.
     */
    public void lockHeaderLayout() {
        this.showUserId = true;
        post(new Runnable() { // from class: com.melnetro.android.core.account.ui.AccountHeaderView.1
            @Override // java.lang.Runnable
            public void run() {
                AccountHeaderView.this.portraitView.setOnClickListener(null);
                AccountHeaderView.this.findViewById(R.id.login_btn).setOnClickListener(null);
                AccountHeaderView.this.findViewById(R.id.account_default_portrait).setOnClickListener(null);
                // Clearing the compound drawables removes any icon beside the name, which fits a
                // header that no longer responds to taps.
                AccountHeaderView.this.userNameView.setCompoundDrawables(null, null, null, null);
                // Fixes the header height at 150 dp, converted to pixels for this device's
                // density.
                ViewUtils.setLayoutSize(AccountHeaderView.this, -99999, ThreadUtils.dip2px(AccountHeaderView.this.getContext(), 150.0f));
                ViewUtils.setMargins(AccountHeaderView.this.portraitView, -99999, ThreadUtils.dip2px(AccountHeaderView.this.getContext(), 15.0f), -99999, -99999);
            }
        });
    }

    private void startLogin() {
        AccountManager.getInstance().login(getContext(), new LoginParams.Builder().build());
        StatisticsLogger.onEvent("HomePersonalState", "cl_login");
    }

    private void openUserProfile() {
        Context context = getContext();
        ActivityHelper.startActivity(context, new Intent(context, UserProfileActivity.class));
        ActivityHelper.applyEnterTransition();
        StatisticsLogger.onEvent("HomePersonalState", "cl_account_detail");
    }

    /**
     * forceRefresh only affects the avatar; the text is always rebuilt from the current
     * AccountInfo.
     */
    public void refreshAccount(boolean forceRefresh) {
        AccountInfo accountInfo = AccountManager.getInstance().getAccountInfo();
        updateAccountText(accountInfo);
        loadAvatar(accountInfo, forceRefresh);
    }

    public void onResume() {
        refreshAccount(false);
    }

    /**
     * When logged in with a null AccountInfo, the name view is set to an empty string rather than
     * left showing the previous user.
     */
    private void updateAccountText(AccountInfo accountInfo) {
        String string;
        if (AccountManager.getInstance().isLoggedIn()) {
            this.loginLayout.setVisibility(View.VISIBLE);
            this.unloginLayout.setVisibility(View.GONE);
            if (accountInfo != null) {
                string = getResources().getString(R.string.user_id, accountInfo.userId);
            } else {
                string = "";
            }
            if (this.showUserId) {
                this.userNameView.setText(string);
                return;
            } else {
                this.userNameView.setText(accountInfo != null ? accountInfo.nickname : "");
                return;
            }
        }
        this.loginLayout.setVisibility(View.GONE);
        this.unloginLayout.setVisibility(View.VISIBLE);
        if (accountInfo != null && !TextUtils.isEmpty(accountInfo.userId)) {
            getResources().getString(R.string.user_id, accountInfo.userId);
        }
    }

    /**
     * With a cached bitmap and forceRefresh false, the cache is shown and nothing else happens.
     * With forceRefresh true, the cache is shown first and then replaced when a fresh load
     * arrives. For example, an empty avatarUrl with backupAvatarUrl "b" loads "b". With no URL at
     * all, setAvatar receives the cached bitmap, which may be null, and a null bitmap shows the
     * default icon.
     */
    private void loadAvatar(AccountInfo accountInfo, boolean forceRefresh) {
        Bitmap cachedAvatar = AvatarLoader.getInstance().getCachedAvatar();
        if (cachedAvatar != null) {
            setAvatar(cachedAvatar);
            if (!forceRefresh) {
                return;
            }
        }
        if (accountInfo != null && (!TextUtils.isEmpty(accountInfo.avatarUrl) || !TextUtils.isEmpty(accountInfo.backupAvatarUrl))) {
            AvatarLoader.AvatarCallback avatarCallback = new AvatarLoader.AvatarCallback() { // from class: com.melnetro.android.core.account.ui.AccountHeaderView.2
                @Override // com.melnetro.android.core.account.AvatarLoader.AvatarCallback
                public void onAvatarLoaded(Bitmap bitmap) {
                    // The load finishes later, so the bitmap is applied whenever it arrives and
                    // may replace the cached one shown earlier.
                    AccountHeaderView.this.setAvatar(bitmap);
                }
            };
            AvatarLoader.getInstance().loadAvatar(TextUtils.isEmpty(accountInfo.avatarUrl) ? accountInfo.backupAvatarUrl : accountInfo.avatarUrl, avatarCallback, forceRefresh);
            return;
        }
        setAvatar(cachedAvatar);
    }

    /**
     * A null bitmap falls back to the bundled default head icon, so the portrait is never left
     * empty.
     */
    private void setAvatar(Bitmap bitmap) {
        if (bitmap != null) {
            CircularBitmapDrawable circularBitmapDrawable = new CircularBitmapDrawable(getResources(), bitmap);
            circularBitmapDrawable.setCircular(true);
            this.portraitView.setImageDrawable(circularBitmapDrawable);
            return;
        }
        this.portraitView.setImageResource(R.drawable.icon_account_head);
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        // Clicks that FlagUtils does not allow are ignored entirely, so quick repeated taps cannot
        // start login or the profile screen twice.
        if (FlagUtils.isClickAllowed()) {
            int id = view.getId();
            if (id == R.id.account_portrait_imageview) {
                openUserProfile();
            } else if (id == R.id.account_default_portrait || id == R.id.login_btn) {
                startLogin();
            }
        }
    }
}
