// Stand-in for the ali-user login SDK's account login fragment. The sign-in service can't be had,
// so it shows no form.
package com.ali.user.mobile.login.ui;

import com.ali.user.mobile.base.BaseFragment;

public class AccountFragment extends BaseFragment {
}
