// Stand-in for the ali-user login SDK's login request state of a form: where the user came from.
// No login request is ever made here.
package com.ali.user.mobile.login;

public class LoginBusiness {

    public boolean isFromRegist;
    public boolean utFromRegist;
    public String registAccount;
}
