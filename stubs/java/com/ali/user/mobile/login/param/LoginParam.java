// Stand-in for the ali-user login SDK's login parameters, handed between its screens (as JSON or
// serialized) and back by its H5 pages.
package com.ali.user.mobile.login.param;

import java.io.Serializable;
import java.util.Map;

public class LoginParam implements Serializable {

    public String loginAccount;
    public boolean isFromRegister;
    public Map<String, String> externParams;
}
