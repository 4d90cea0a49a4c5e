package res;

import com.nianticproject.scout.R;

/** Resource ids under the names the code uses. */
public final class IdRes {
  public static final int SETTINGS_CONTAINER = R.id.settings_container;

  private IdRes() {}
}
