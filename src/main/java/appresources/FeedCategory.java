package appresources;

import com.nianticproject.scout.R;

/** Resource ids under the names the code uses. */
public final class FeedCategory {
  public static final int architecture = R.string.architecture;
  public static final int art = R.string.art;
  public static final int games = R.string.games;
  public static final int history = R.string.history;
  public static final int lifestyle = R.string.lifestyle;
  public static final int offer = R.string.offer;
  public static final int outdoors = R.string.outdoors;
  public static final int poi = R.string.poi;
  public static final int review = R.string.review;

  private FeedCategory() {}
}
