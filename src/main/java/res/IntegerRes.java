package res;

import com.nianticproject.scout.R;

/** Resource ids under the names the code uses. */
public final class IntegerRes {
  public static final int ERROR = R.raw.error;
  public static final int OFFLINE = R.raw.offline;
  public static final int SYNCING = R.raw.syncing;

  private IntegerRes() {}
}
