package com.google.android.apps.scout;

import com.nianticproject.scout.R;

/** Resource ids under the names the code uses. */
public final class AppResources {
  /** AnimRes resources. */
  public static final class AnimRes {
    public static final int HIDE = R.anim.hide;
    public static final int SHOW = R.anim.show;
    public static final int pulse = R.anim.pulse;
    public static final int save_button_hide = R.anim.save_button_hide;
    public static final int save_button_show = R.anim.save_button_show;
    public static final int slideIn = R.anim.slide_in;
    public static final int slideOut = R.anim.slide_out;
  }

  /** ColorRes resources. */
  public static final class ColorRes {
    public static final int accuracyFill = R.color.accuracy_fill;
    public static final int accuracyStroke = R.color.accuracy_stroke;
    public static final int card_background = R.color.card_background;
    public static final int favorite_selected_text = R.color.favorite_selected_text;
    public static final int favorite_text = R.color.favorite_text;
    public static final int markerNotShown = R.color.marker_not_shown;
    public static final int markerShown = R.color.marker_shown;
    public static final int statusBar = R.color.status_bar;
    public static final int translate_bar_background = R.color.translate_bar_background;
  }

  /** DrawableRes resources. */
  public static final class DrawableRes {
    public static final int FILTER_OFF = R.drawable.filter_off;
    public static final int FILTER_ON = R.drawable.filter_on;
    public static final int ICON_BROWSE = R.drawable.icon_browse;
    public static final int ICON_INFO = R.drawable.icon_info;
    public static final int ICON_RECENT = R.drawable.icon_recent;
    public static final int ICON_RECOMMENDED = R.drawable.icon_recommended;
    public static final int ICON_SAVED = R.drawable.icon_saved;
    public static final int PLACEHOLDER = R.drawable.placeholder;
    public static final int bullet = R.drawable.bullet;
    public static final int bulletDot = R.drawable.bullet_dot;
    public static final int load_error = R.drawable.load_error;
    public static final int locationDot = R.drawable.location_dot;
    public static final int markerBackground = R.drawable.marker_background;
    public static final int markerMask = R.drawable.marker_mask;
    public static final int markerSavedBackground = R.drawable.marker_saved_background;
    public static final int markerSavedMask = R.drawable.marker_saved_mask;
    public static final int markerSavedSelectedBackground = R.drawable.marker_saved_selected_background;
    public static final int markerSavedSelectedMask = R.drawable.marker_saved_selected_mask;
    public static final int markerSelectedBackground = R.drawable.marker_selected_background;
    public static final int markerSelectedMask = R.drawable.marker_selected_mask;
    public static final int media_error = R.drawable.media_error;
  }

  /** IdResources resources. */
  public static final class IdResources {
    public static final int toolbar = R.id.toolbar;
    public static final int drawerLayout = R.id.drawer_layout;
    public static final int filterSelector = R.id.filter_selector;
    public static final int mapFragment = R.id.map_fragment;
    public static final int cardStrip = R.id.card_strip;
    public static final int stripOverlay = R.id.strip_overlay;
    public static final int cardContainer = R.id.card_container;
    public static final int actionBarView = R.id.action_bar_view;
    public static final int actionsContainer = R.id.actions_container;
    public static final int notificationBanner = R.id.notification_banner;
    public static final int notificationsOffBanner = R.id.notifications_off_banner;
    public static final int locationBanner = R.id.location_banner;
    public static final int quickTip = R.id.quick_tip;
    public static final int settingsButton = R.id.settings_button;
    public static final int fakeLocationButton = R.id.fake_location_button;
    public static final int emptyOverlay = R.id.empty_overlay;
    public static final int searchView = R.id.search_view;
    public static final int serverGroup = R.id.server_group;
    public static final int menu_fake_location = R.id.menu_fake_location;
    public static final int menu_server = R.id.menu_server;
    public static final int BULLETS = R.id.bullets;
    public static final int CATEGORY_CONTAINER = R.id.category_container;
    public static final int COUNT = R.id.count;
    public static final int FILTER_SWITCH = R.id.filter_switch;
    public static final int ICON = R.id.icon;
    public static final int INFO_CONTENT = R.id.info_content;
    public static final int ITEMS_CONTAINER = R.id.items_container;
    public static final int MESSAGE = R.id.message;
    public static final int PAGER = R.id.pager;
    public static final int PHOTO = R.id.photo;
    public static final int PHOTO_CONTAINER = R.id.photo_container;
    public static final int THUMBNAIL = R.id.thumbnail;
    public static final int TITLE = R.id.title;
    public static final int VIDEO_CONTAINER = R.id.video_container;
    public static final int acceptButton = R.id.accept_button;
    public static final int addAccount = R.id.add_account;
    public static final int audio_view = R.id.audio_view;
    public static final int body_web_view = R.id.body_web_view;
    public static final int bottom_layout = R.id.bottom_layout;
    public static final int bullets = R.id.bullets;
    public static final int cardBackground = R.id.card_background;
    public static final int cardBadge = R.id.card_badge;
    public static final int cardBody = R.id.card_body;
    public static final int cardBodyContainer = R.id.card_body_container;
    public static final int cardFooter = R.id.card_footer;
    public static final int cardHeaderContainer = R.id.card_header_container;
    public static final int cardIcon = R.id.card_icon;
    public static final int cardImage = R.id.card_image;
    public static final int cardOverlay = R.id.card_overlay;
    public static final int cardSource = R.id.card_source;
    public static final int cardSummary = R.id.card_summary;
    public static final int cardTime = R.id.card_time;
    public static final int cardTitle = R.id.card_title;
    public static final int card_background = R.id.card_background;
    public static final int category = R.id.category;
    public static final int color_overlay = R.id.color_overlay;
    public static final int content_layout = R.id.content_layout;
    public static final int custom_server_radio = R.id.custom_server_radio;
    public static final int custom_server_text = R.id.custom_server_text;
    public static final int description = R.id.description;
    public static final int detailsInput = R.id.details_input;
    public static final int dev_server_radio = R.id.dev_server_radio;
    public static final int disclaimerLoading = R.id.disclaimer_loading;
    public static final int emailOptIn = R.id.email_opt_in;
    public static final int emailOptInRow = R.id.email_opt_in_row;
    public static final int emptyState = R.id.empty_state;
    public static final int favorite_button = R.id.favorite_button;
    public static final int favorite_icon = R.id.favorite_icon;
    public static final int favorite_label = R.id.favorite_label;
    public static final int gallery = R.id.gallery;
    public static final int header_image = R.id.header_image;
    public static final int icon = R.id.icon;
    public static final int info_panel = R.id.info_panel;
    public static final int listView = R.id.list_view;
    public static final int loadMoreProgress = R.id.load_more_progress;
    public static final int mapView = R.id.map_view;
    public static final int menu_location = R.id.menu_location;
    public static final int menu_report = R.id.menu_report;
    public static final int menu_share = R.id.menu_share;
    public static final int nextButton = R.id.next_button;
    public static final int pager = R.id.pager;
    public static final int preview_image = R.id.preview_image;
    public static final int prod_server_radio = R.id.prod_server_radio;
    public static final int progress = R.id.progress;
    public static final int rating = R.id.rating;
    public static final int reasonFlag1 = R.id.reason_flag1;
    public static final int reasonFlag128 = R.id.reason_flag128;
    public static final int reasonFlag16 = R.id.reason_flag16;
    public static final int reasonFlag32 = R.id.reason_flag32;
    public static final int reasonFlag4 = R.id.reason_flag4;
    public static final int reasonFlag64 = R.id.reason_flag64;
    public static final int reasonOther = R.id.reason_other;
    public static final int reportCloseButton = R.id.report_close_button;
    public static final int retryView = R.id.retry_view;
    public static final int retry_container = R.id.retry_container;
    public static final int root = R.id.root;
    public static final int save_button = R.id.save_button;
    public static final int scroll_view = R.id.scroll_view;
    public static final int shareCloseButton = R.id.share_close_button;
    public static final int shareProgressBar = R.id.share_progress_bar;
    public static final int skipButton = R.id.skip_button;
    public static final int sourceLanguageView = R.id.source_language_view;
    public static final int supportLink = R.id.support_link;
    public static final int targetLanguageView = R.id.target_language_view;
    public static final int thumbnail = R.id.thumbnail;
    public static final int title = R.id.title;
    public static final int titleText = R.id.title_text;
    public static final int titleView = R.id.title_view;
    public static final int translateButton = R.id.translate_button;
    public static final int translateCloseButton = R.id.translate_close_button;
    public static final int translateProgressBar = R.id.translate_progress_bar;
    public static final int translate_bar = R.id.translate_bar;
    public static final int webView = R.id.web_view;
    public static final int welcomeFooter = R.id.welcome_footer;
  }

  /** LayoutRes resources. */
  public static final class LayoutRes {
    public static final int mainActivity = R.layout.main_activity;
    public static final int serverDialog = R.layout.server_dialog;
    public static final int CAPTIONED_PAGE = R.layout.captioned_page;
    public static final int FILTER_ITEM = R.layout.filter_item;
    public static final int FILTER_SELECTOR = R.layout.filter_selector;
    public static final int GALLERY = R.layout.gallery;
    public static final int INFO_PANEL = R.layout.info_panel;
    public static final int PHOTO_PAGE = R.layout.photo_page;
    public static final int accountList = R.layout.account_list;
    public static final int card_fragment = R.layout.card_fragment;
    public static final int category_item = R.layout.category_item;
    public static final int loadMoreCard = R.layout.load_more_card;
    public static final int mapFragment = R.layout.map_fragment;
    public static final int namedItem = R.layout.named_item;
    public static final int notificationCard = R.layout.notification_card;
    public static final int reportDialog = R.layout.report_dialog;
    public static final int reportForm = R.layout.report_form;
    public static final int shareDialog = R.layout.share_dialog;
    public static final int translateBar = R.layout.translate_bar;
    public static final int webView = R.layout.web_view;
    public static final int welcome = R.layout.welcome;
    public static final int welcomeDisclaimer = R.layout.welcome_disclaimer;
    public static final int welcomePage = R.layout.welcome_page;
  }

  /** MenuRes resources. */
  public static final class MenuRes {
    public static final int card_menu = R.menu.card_menu;
  }

  /** StringResources resources. */
  public static final class StringResources {
    public static final int notifications_prompt_title = R.string.notifications_prompt_title;
    public static final int notifications_prompt_message = R.string.notifications_prompt_message;
    public static final int notifications_prompt_accept = R.string.notifications_prompt_accept;
    public static final int notifications_prompt_decline = R.string.notifications_prompt_decline;
    public static final int play_services_error = R.string.play_services_error;
    public static final int fake_location_title = R.string.fake_location_title;
    public static final int location_dialog_hint = R.string.location_dialog_hint;
    public static final int server_dialog_title = R.string.server_dialog_title;
    public static final int FILTER_BROWSE = R.string.filter_browse;
    public static final int FILTER_INFO = R.string.filter_info;
    public static final int FILTER_RECENT = R.string.filter_recent;
    public static final int FILTER_RECOMMENDED = R.string.filter_recommended;
    public static final int FILTER_SAVED = R.string.filter_saved;
    public static final int FILTER_SWITCH = R.string.filter_switch;
    public static final int backLabel = R.string.back_label;
    public static final int cancelLabel = R.string.cancel_label;
    public static final int card_favorited_message = R.string.card_favorited_message;
    public static final int card_saved_message = R.string.card_saved_message;
    public static final int card_unsaved_message = R.string.card_unsaved_message;
    public static final int drawer_close = R.string.drawer_close;
    public static final int drawer_open = R.string.drawer_open;
    public static final int exitDialogMessage = R.string.exit_dialog_message;
    public static final int exitDialogNegative = R.string.exit_dialog_negative;
    public static final int exitDialogPositive = R.string.exit_dialog_positive;
    public static final int help_title = R.string.help_title;
    public static final int location_action_primary = R.string.location_action_primary;
    public static final int location_action_secondary = R.string.location_action_secondary;
    public static final int location_dialog_title = R.string.location_dialog_title;
    public static final int okLabel = R.string.ok_label;
    public static final int published_date_format = R.string.published_date_format;
    public static final int reportConfirmMessage = R.string.report_confirm_message;
    public static final int reportConfirmTitle = R.string.report_confirm_title;
    public static final int reportMessage = R.string.report_message;
    public static final int reportTitle = R.string.report_title;
    public static final int server_set_message = R.string.server_set_message;
    public static final int submitLabel = R.string.submit_label;
    public static final int supportText = R.string.support_text;
  }

  /** StyleableIds resources. */
  public static final class StyleableIds {
    public static final int[] ScrimInsetsFrameLayout = R.styleable.ScrimInsetsFrameLayout;
    public static final int scrimDrawable = R.styleable.ScrimInsetsFrameLayout_scrimDrawable;
  }

  private AppResources() {}
}
