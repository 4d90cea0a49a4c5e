/*
 * Builds new Drawable objects for screen backgrounds: a vertical gradient from a category colour,
 * and flat fills from two colour resources.
 */
package com.google.android.apps.scout.util;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import com.nianticproject.scout.R;

/**
 * Backgrounds of the interests, feed and mode screens.
 */
public final class DrawableUtils {

  private DrawableUtils() {}

  /** A category's header: its colour, opaque, fading a little towards the bottom. */
  public static Drawable createCategoryBackground(Context context, int color) {
    int opaque = 0xff000000 | color;
    // The right shift halves every channel at once, and the mask clears the bit each channel would
    // pass into its lower neighbour as well as the alpha byte; e.g. 0x336699 fades from 0xff336699
    // to 0xff19334c.
    int darker = 0xff000000 | ((color >> 1) & 0x7f7f7f);
    return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
        new int[] {opaque, darker});
  }

  /** The title bar of the interests screen. */
  public static Drawable createHeaderBackground(Context context) {
    return new ColorDrawable(context.getResources().getColor(R.color.header_background));
  }

  /** The mode panel's background. */
  public static Drawable getNavigationBackground(Context context) {
    return new ColorDrawable(context.getResources().getColor(R.color.navigation_background));
  }
}
