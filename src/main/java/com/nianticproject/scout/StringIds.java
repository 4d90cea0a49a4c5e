package com.nianticproject.scout;

/** Resource ids under the names the code uses. */
public final class StringIds {
  public static final int menu_alert = R.string.menu_alert;
  public static final int menu_alert_locked = R.string.menu_alert_locked;
  public static final int menu_remove = R.string.menu_remove;
  public static final int menu_save = R.string.menu_save;

  private StringIds() {}
}
