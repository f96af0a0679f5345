// Stand-in for the ali-user login SDK's widget extensions: fragment classes that replace its
// login screens (none are set here).
package com.ali.user.mobile.ui.widget;

public class WidgetExtension {

    public static WidgetExtension widgetExtension;

    private Class<?> fullyCustomizeLoginFragment;
    private Class<?> fullyCustomizeAlipayFragment;

    public Class<?> getFullyCustomizeLoginFragment() {
        return fullyCustomizeLoginFragment;
    }

    public Class<?> getFullyCustomizeAlipayFragment() {
        return fullyCustomizeAlipayFragment;
    }
}
