// Stand-in for the ali-user login SDK's resource lookup: a layout's id by its name, in the app's
// resources (0 when there is none).
package com.ali.user.mobile.utils;

import com.ali.user.mobile.app.dataprovider.DataProviderFactory;

public class ResourceUtil {

    public static int getLayoutId(String name) {
        android.content.Context context = DataProviderFactory.getApplicationContext();
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }
}
