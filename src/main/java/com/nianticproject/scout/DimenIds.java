package com.nianticproject.scout;

/** Resource ids under the names the code uses. */
public final class DimenIds {
  public static final int behind_offset = R.dimen.behind_offset;
  public static final int shadow_width = R.dimen.shadow_width;

  private DimenIds() {}
}
