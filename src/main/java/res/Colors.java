package res;

import com.nianticproject.scout.R;

/** Resource ids under the names the code uses. */
public final class Colors {
  public static final int background = R.color.background;

  private Colors() {}
}
