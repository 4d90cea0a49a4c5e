/*
 * Handles a tap in the share target list: the listener is told first, then the target at the
 * tapped position is shared. Positions line up with targets because the adapter is built from that
 * same sorted list.
 */
package com.google.android.apps.scout.util;

import android.view.View;
import android.widget.AdapterView;

/**
 * Notifies the listener and shares to the clicked target.
 */
final class TargetClickListener implements AdapterView.OnItemClickListener {
    final ShareUtil shareUtil;

    TargetClickListener(ShareUtil shareUtil) {
        this.shareUtil = shareUtil;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (shareUtil.listener != null) {
            shareUtil.listener.onBeforeShare();
        }
        shareUtil.shareTo(shareUtil.targets.get(position));
    }
}
