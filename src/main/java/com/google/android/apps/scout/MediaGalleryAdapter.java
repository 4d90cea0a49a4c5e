/*
 * A FragmentPagerAdapter over an ordered list of Media, with one MediaGalleryPageFragment per
 * item. getItem packs the media, the fullscreen flag, the bottom margin, the category color and
 * id, and a no_fade flag into fragment arguments. MediaGalleryPageFragment.onCreate reads these
 * keys back, so the key strings in both places must match. Pages report POSITION_NONE so every
 * data change rebuilds them, and no pager state is saved.
 */
package com.google.android.apps.scout;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.google.android.apps.scout.content.Notification.Media;

import java.util.ArrayList;

/**
 * Adapter for feed entries of type Media (IMAGE or VIDEO).
 */
public class MediaGalleryAdapter extends FragmentPagerAdapter {
  /**
   * getMedia returns this list itself, so changes made through it change the pages.
   */
  private final ArrayList<Media> galleryItems = new ArrayList<Media>();

  private final boolean fullscreen;

  private final int categoryColor;
  private final String categoryId;

  /**
   * Read when each page fragment is created, so it must be set before pages are built to take
   * effect.
   */
  private int bottomMargin;

  public MediaGalleryAdapter(FragmentManager fm, boolean fullscreen, int categoryColor, String categoryId) {
    super(fm);
    this.fullscreen = fullscreen;
    this.categoryColor = categoryColor;
    this.categoryId = categoryId;
    bottomMargin = 0;
  }

  public void clearMedia() {
    galleryItems.clear();
  }

  public void setBottomMargin(int bottomMargin) {
    this.bottomMargin = bottomMargin;
  }

  public void addMedia(Media media) {
    galleryItems.add(media);
  }

  /** The pages, in order. */
  public ArrayList<Media> getMedia() {
    return galleryItems;
  }

  @Override
  public int getCount() {
    return galleryItems.size();
  }

  @Override
  public Fragment getItem(int position) {
    Fragment fragment = new MediaGalleryPageFragment();
    Bundle args = new Bundle();
    args.putBoolean("fullscreen", fullscreen);
    args.putParcelable("media", galleryItems.get(position));
    args.putInt("bottomMargin", bottomMargin);
    // Only the first page gets no_fade, which makes its image load without animation and at
    // immediate priority.
    args.putBoolean("no_fade", position == 0);
    args.putInt("category_color", categoryColor);
    args.putString("category_id", categoryId);
    fragment.setArguments(args);
    return fragment;
  }

  // Makes sure fragments get recreated for the same position.
  @Override
  public int getItemPosition(Object object) {
    // POSITION_NONE makes the pager drop and recreate every page on notifyDataSetChanged instead
    // of keeping stale fragments.
    return POSITION_NONE;
  }

  @Override
  public Parcelable saveState() {
    // No state is saved.
    return null;
  }
}
