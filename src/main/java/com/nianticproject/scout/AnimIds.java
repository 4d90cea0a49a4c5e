package com.nianticproject.scout;

/** Resource ids under the names the code uses. */
public final class AnimIds {
  public static final int fade_out = R.anim.fade_out;

  private AnimIds() {}
}
