package com.google.android.apps.scout.util;

import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.Comparator;

/**
 * Comparator for setting the position of the application in the list of
 * sharing targets.
 */
final class TargetComparator implements Comparator<ResolveInfo> {
    final PackageManager packageManager;
    final ShareUtil shareUtil;

    TargetComparator(ShareUtil shareUtil, PackageManager pm) {
        this.shareUtil = shareUtil;
        this.packageManager = pm;
    }

    /**
     * Higher rank sorts first. Equal ranks fall back to application labels by String.compareTo,
     * which is case-sensitive, so "Zed" sorts before "apple".
     */
    @Override
    public int compare(ResolveInfo lhs, ResolveInfo rhs) {
        // If we assigned an integral priority earlier, use the high score or fall
        // through.
        if (lhs.preferredOrder < rhs.preferredOrder) {
          return 1;
        } else if (lhs.preferredOrder > rhs.preferredOrder) {
          return -1;
        } else {
          String leftStr = packageManager.getApplicationLabel(lhs.activityInfo.applicationInfo)
              .toString();
          String rightStr = packageManager.getApplicationLabel(rhs.activityInfo.applicationInfo)
              .toString();
          return leftStr.compareTo(rightStr);
        }
    }
}
