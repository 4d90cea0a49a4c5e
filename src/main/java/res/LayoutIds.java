package res;

import com.nianticproject.scout.R;

/** Resource ids under the names the code uses. */
public final class LayoutIds {
  public static final int SETTINGS_LAYOUT = R.layout.settings_layout;

  private LayoutIds() {}
}
