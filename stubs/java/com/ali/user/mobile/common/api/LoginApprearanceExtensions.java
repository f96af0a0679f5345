// Stand-in for the ali-user login SDK's host extensions: a fragment class that replaces the
// account screen.
package com.ali.user.mobile.common.api;

public class LoginApprearanceExtensions {

    private Class<?> fullyCustomizeAccountFragment;

    public Class<?> getFullyCustomizeAccountFragment() {
        return fullyCustomizeAccountFragment;
    }
}
