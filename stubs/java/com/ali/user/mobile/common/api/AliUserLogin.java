// Stand-in for the ali-user login SDK's entry point: the host app's look-and-feel extensions
// (none are set here).
package com.ali.user.mobile.common.api;

public class AliUserLogin {

    public static LoginApprearanceExtensions mAppreanceExtentions;
}
