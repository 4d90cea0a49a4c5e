/*
 * Hosts a FeedPreviewFragment full-screen with no title bar and passes the launching intent's
 * feedId extra on as the fragment's argument. The fragment is added only on a fresh start, because
 * after recreation the fragment manager restores it.
 */
package com.google.android.apps.scout;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

public class FeedPreviewActivity extends FragmentActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        if (savedInstanceState == null) {
            Bundle fragmentArgs = new Bundle();
            fragmentArgs.putString("feedId", getIntent().getStringExtra("feedId"));
            FeedPreviewFragment feedPreviewFragment = new FeedPreviewFragment();
            feedPreviewFragment.setArguments(fragmentArgs);
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, feedPreviewFragment).commit();
        }
    }
}
