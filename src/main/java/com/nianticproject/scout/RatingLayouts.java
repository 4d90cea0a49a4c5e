package com.nianticproject.scout;

/** Resource ids under the names the code uses. */
public final class RatingLayouts {
  public static final int shadow = R.drawable.shadow;

  private RatingLayouts() {}
}
