package res;

import com.nianticproject.scout.R;

/** Resource ids under the names the code uses. */
public final class FeedCategory {
  public static final int CANCEL = R.string.cancel;
  public static final int DELETING_MESSAGE = R.string.deleting_message;
  public static final int DELETING_TITLE = R.string.deleting_title;
  public static final int RESET_CONFIRM = R.string.reset_confirm;
  public static final int RESET_MESSAGE = R.string.reset_message;
  public static final int RESET_TITLE = R.string.reset_title;
  public static final int VERSION = R.string.version;
  public static final int resetFailedMessage = R.string.reset_failed_message;
  public static final int shareLinkLabel = R.string.share_link_label;
  public static final int shareSignature = R.string.share_signature;
  public static final int shareSubjectPrefix = R.string.share_subject_prefix;
  public static final int shareTextFormat = R.string.share_text_format;

  private FeedCategory() {}
}
