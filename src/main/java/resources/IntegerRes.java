package resources;

import com.nianticproject.scout.R;

/** Resource ids under the names the code uses. */
public final class IntegerRes {
  public static final int sync_failed = R.raw.sync_failed;
  public static final int sync_sending = R.raw.sync_sending;
  public static final int sync_start = R.raw.sync_start;

  private IntegerRes() {}
}
