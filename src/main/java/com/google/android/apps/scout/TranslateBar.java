package com.google.android.apps.scout;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.apps.scout.content.Feed;
import com.google.android.apps.scout.content.Notification;
import com.google.android.apps.scout.util.TranslationClient;
import com.google.android.apps.scout.util.TranslationException;
import com.nianticproject.scout.R;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * The definition of the translate option bar.
 */
public class TranslateBar extends RelativeLayout {
  /** Button to initiate the translation. */
  Button translateButton;

  /** Progress bar showing that the operation is in process. */
  ProgressBar progressBar;

  /** Button to close the bar. */
  ImageButton closeButton;

  /** The listener for state changes. */
  TranslateListener listener;

  /** The click listener. */
  private OnClickListener clickListener = new TranslateBarClickListener(this);

  /** The original notification. */
  Notification notification;

  /** The alternate card content. */
  Feed category;

  /**
   * Creates a new instance.
   */
  public TranslateBar(Context context, AttributeSet attrs) {
    // The layout constructor leaves notification and category null. Both must be set before
    // translating, since translate reads them.
    super(context, attrs);
    initViews();
  }

  /**
   * Creates a new instance for the given notification and alternate card.
   */
  public TranslateBar(
      Context context, Notification notification, Feed category) {
    super(context);
    this.notification = notification;
    this.category = category;
    initViews();
  }

  /**
   * Returns the source language for the given notification/card pair.
   */
  public static String getSourceLanguage(Notification notification, Feed category) {
    // Precedence is the notification language, then the card language, then "en". A notification
    // with an empty lang and a card with "fr" gives "fr".
    String sourceLanguage = "en";
    if (notification != null && !TextUtils.isEmpty(notification.getLang())) {
      sourceLanguage = notification.getLang();
    } else if (category != null && !TextUtils.isEmpty(category.getLang())) {
      sourceLanguage = category.getLang();
    }
    return sourceLanguage;
  }

  /**
   * Translate the contents of the notification and card.
   */
  List<String> translate(String sourceLocale, String targetLocale) {
    List<String> result = null;
    try {
      // Order matters: the title comes first and the HTML body second.
      List<String> parts = new LinkedList<String>();
      parts.add(notification.getTitle());
      parts.add(CardFragment.buildHtml(getContext(), category, notification));
      result = TranslationClient.translate(getContext(),
          parts, sourceLocale, targetLocale);
    } catch (TranslationException e) {
      // Returns null on failure, so callers must handle a null list.
      DebugLog.warnWithTagAndThrowable("translate", "Failed to translate document", e);
    }
    return result;
  }

  /**
   * Initializes the internal views.
   */
  private void initViews() {
    View view = inflate(getContext(), R.layout.translate_bar, this);
    translateButton = (Button) view.findViewById(R.id.translate_button);
    // Translate and close share one click listener, which tells them apart.
    translateButton.setOnClickListener(clickListener);

    TextView sourceLanguageView =
        (TextView) view.findViewById(R.id.source_language_view);
    TextView targetLanguageView =
        (TextView) view.findViewById(R.id.target_language_view);
    Locale currentLocale = Locale.getDefault();
    // The source label is only set when both objects are present. Otherwise it keeps the layout's
    // text.
    if (notification != null && category != null) {
      String sourceLanguage = getSourceLanguage(notification, category);
      Locale locale = new Locale(sourceLanguage);
      sourceLanguageView.setText(locale.getDisplayLanguage(currentLocale));
    }
    // The target is the device language named in itself, for example "Deutsch" on a German device.
    targetLanguageView.setText(currentLocale.getDisplayLanguage(currentLocale));
    progressBar = (ProgressBar) view.findViewById(R.id.translate_progress_bar);

    closeButton = (ImageButton) view.findViewById(R.id.translate_close_button);
    closeButton.setOnClickListener(clickListener);
  }

  /**
   * Start the translating task.
   */
  final void startTranslation() {
    // The close button is made INVISIBLE rather than GONE, so it keeps its layout space while the
    // task runs.
    progressBar.setVisibility(VISIBLE);
    closeButton.setVisibility(INVISIBLE);
    translateButton.setVisibility(GONE);
    new TranslateTask(this).execute();
  }

  /** Sets the listener for state transitions on this view. */
  public void setListener(TranslateListener listener) {
    this.listener = listener;
  }
}
