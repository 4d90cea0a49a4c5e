package com.nianticproject.scout;

/** Resource ids under the names the code uses. */
public final class IdRes {
  public static final int body = R.id.body;
  public static final int body_text = R.id.description;
  public static final int bookmarked_cancel = R.id.bookmarked_cancel;
  public static final int bookmarked_checkbox = R.id.bookmarked_checkbox;
  public static final int bookmarked_confirm = R.id.bookmarked_confirm;
  public static final int bookmarked_message = R.id.bookmarked_message;
  public static final int bookmarked_primary_layout = R.id.bookmarked_primary_layout;
  public static final int bookmarked_secondary_layout = R.id.bookmarked_secondary_layout;
  public static final int bookmarked_title = R.id.bookmarked_title;
  public static final int bottom = R.id.bottom;
  public static final int bottom_icon = R.id.bottom_icon;
  public static final int card_fragment = R.id.card_fragment;
  public static final int connector = R.id.connector;
  public static final int content = R.id.content;
  public static final int controls = R.id.controls;
  public static final int header = R.id.header;
  public static final int hint = R.id.hint;
  public static final int info_button = R.id.info_button;
  public static final int left_icon = R.id.left_icon;
  public static final int list = R.id.list;
  public static final int list_empty = R.id.list_empty;
  public static final int list_empty_alt = R.id.list_empty_alt;
  public static final int loading = R.id.loading;
  public static final int lock_overlay = R.id.lock_overlay;
  public static final int main_layout = R.id.main_layout;
  public static final int mode_disabled = R.id.mode_disabled;
  public static final int mode_explore = R.id.mode_explore;
  public static final int mode_help = R.id.mode_help;
  public static final int mode_normal = R.id.mode_normal;
  public static final int mode_selector = R.id.mode_selector;
  public static final int mode_title = R.id.mode_title;
  public static final int navigation_background = R.id.navigation_background;
  public static final int nearby_list = R.id.nearby_list;
  public static final int next_button = R.id.next_button;
  public static final int no_results = R.id.no_results;
  public static final int no_results_text = R.id.no_results_text;
  public static final int prev_button = R.id.prev_button;
  public static final int pulse = R.id.pulse;
  public static final int refresh_banner = R.id.refresh_banner;
  public static final int refresh_banner_text = R.id.refresh_banner_text;
  public static final int right_icon = R.id.right_icon;
  public static final int root = R.id.root;
  public static final int scroll_view = R.id.scroll_view;
  public static final int secondary_menu = R.id.secondary_menu;
  public static final int share_button = R.id.share_button;
  public static final int slider_buttons = R.id.slider_buttons;
  public static final int slider_less = R.id.slider_less;
  public static final int slider_middle = R.id.slider_middle;
  public static final int slider_more = R.id.slider_more;
  public static final int slider_touch_area = R.id.slider_touch_area;
  public static final int speak_checkbox = R.id.speak_checkbox;
  public static final int speak_help = R.id.speak_help;
  public static final int speak_label = R.id.speak_label;
  public static final int speak_mode_selector = R.id.speak_mode_selector;
  public static final int speaker_icon = R.id.speaker_icon;
  public static final int title_text = R.id.title;
  public static final int web_view = R.id.body_web_view;

  private IdRes() {}
}
