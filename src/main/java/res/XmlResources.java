package res;

import com.nianticproject.scout.R;

/** Resource ids under the names the code uses. */
public final class XmlResources {
  public static final int CATEGORY_SETTINGS = R.xml.category_settings;
  public static final int INSTANT_SETTINGS = R.xml.instant_settings;
  public static final int PRIVACY_LEGAL_SETTINGS = R.xml.privacy_legal_settings;
  public static final int SETTINGS = R.xml.settings;

  private XmlResources() {}
}
