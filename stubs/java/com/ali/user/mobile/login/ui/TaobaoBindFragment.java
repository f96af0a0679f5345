// Stand-in for the ali-user login SDK's account-binding fragment: it keeps what it is to bind and
// shows no form, as the sign-in service can't be had.
package com.ali.user.mobile.login.ui;

import com.ali.user.mobile.base.BaseFragment;

public class TaobaoBindFragment extends BaseFragment {

    private boolean needBind;
    private String accountId;
    private String nick;

    public void setNeedBind(boolean needBind, String accountId, String nick) {
        this.needBind = needBind;
        this.accountId = accountId;
        this.nick = nick;
    }
}
