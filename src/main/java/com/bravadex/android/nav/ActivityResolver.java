package com.bravadex.android.nav;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

/**
 * How Nav finds the activities that can take an intent.
 */
public interface ActivityResolver {

    List<ResolveInfo> queryActivities(PackageManager pm, Intent intent, int flags);

    ResolveInfo resolveActivity(PackageManager pm, Intent intent, int flags);
}
