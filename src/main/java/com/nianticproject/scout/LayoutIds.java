package com.nianticproject.scout;

/** Resource ids under the names the code uses. */
public final class LayoutIds {
  public static final int activity_card = R.layout.activity_card;
  public static final int bookmarked_dialog = R.layout.bookmarked_dialog;
  public static final int list_fragment = R.layout.list_fragment;
  public static final int mode_selector = R.layout.mode_selector;
  public static final int more_less_slider = R.layout.more_less_slider;
  public static final int navigation_fragment = R.layout.navigation_fragment;
  public static final int nearby_fragment = R.layout.nearby_fragment;

  private LayoutIds() {}
}
