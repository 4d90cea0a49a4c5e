/*
 * A full-screen activity that pages through media passed in the PHOTOS extra using a ViewPager and
 * a MediaGalleryAdapter. The adapter is built with fullscreen set to true and the category color
 * and id from the intent. The start page comes from saved state or the POSITION extra. A
 * BulletsView shows one dot per item and is hidden for a single item. Activity start and stop are
 * reported to EasyTracker.
 */
package com.google.android.apps.scout;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.apps.scout.content.Notification.Media;
import com.nianticproject.scout.R;

import java.util.ArrayList;

/**
 * Activity that displays a gallery of media in a pager.
 */
public class ImageGalleryActivity extends FragmentActivity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // A window feature must be requested before setContentView, so this call has to stay above it.
    super.requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.gallery);

    ViewPager mPager = (ViewPager) findViewById(R.id.pager);
    Intent intent = getIntent();
    int position;
    // A restored instance state takes precedence over the POSITION extra; both default to page 0.
    if (savedInstanceState != null) {
      position = savedInstanceState.getInt("image_gallery_position", 0);
    } else {
      position = intent.getIntExtra("POSITION", 0);
    }

    final int categoryColor = intent.getIntExtra("CATEGORY_COLOR", 0);
    final String categoryId = intent.getStringExtra("CATEGORY_ID");
    final MediaGalleryAdapter mAdapter =
        new MediaGalleryAdapter(getSupportFragmentManager(), true, categoryColor, categoryId);

    ArrayList<Media> images = intent.getParcelableArrayListExtra("PHOTOS");
    // With no PHOTOS extra the list is empty, so the dot count is 0, the bullets are hidden and
    // the pager has no pages.
    if (images == null) {
      images = new ArrayList<Media>();
    }

    final BulletsView bulletsView = (BulletsView) findViewById(R.id.bullets);
    bulletsView.setDotCount(images.size());

    if (images.size() > 1) {
      // Passed to each page as bottomMargin, which captioned pages use to lift the title by 40 px
      // when dots are shown.
      mAdapter.setBottomMargin(40);
    } else {
      // Hide the bullets if we are only showing one image
      bulletsView.setVisibility(View.GONE);
    }

    for (Media image : images) {
      mAdapter.addMedia(image);
    }

    // All media are added before the adapter is attached, and setCurrentItem comes after
    // setAdapter so the requested page exists.
    mPager.setAdapter(mAdapter);
    mPager.setOnPageChangeListener(new PageChangeListener(this, bulletsView));
    mAdapter.notifyDataSetChanged();
    mPager.setCurrentItem(position);
  }

  @Override
  public void onStart() {
    super.onStart();
    // Pairs with activityStop in onStop so EasyTracker sees the activity's visible lifetime.
    EasyTracker.getInstance().activityStart(this);
  }

  @Override
  public void onStop() {
    super.onStop();
    EasyTracker.getInstance().activityStop(this);
  }
}
