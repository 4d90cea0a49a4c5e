package com.google.android.apps.scout.util;

import android.content.Intent;
import android.widget.ListView;

/**
 * getCardUrl() text goes into the share body, and a null getListView() means no targets are shown.
 */
public interface ShareCallbacks {
    public void onBeforeShare();
    public void onShare(Intent shareIntent);
    public ListView getListView();
    public String getCardUrl();
    public String getTitle();
    public String getDescription();
}
