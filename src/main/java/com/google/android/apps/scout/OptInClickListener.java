/*
 * Sends every click on the view it is attached to to the page's emailOptIn box, which must exist
 * before the first click.
 */
package com.google.android.apps.scout;

import android.view.View;

/**
 * A tap anywhere on the opt-in row toggles the email opt-in box.
 */
final class OptInClickListener implements View.OnClickListener {
  final Welcome.WelcomePageFragment page;

  OptInClickListener(Welcome.WelcomePageFragment page) {
    this.page = page;
  }

  @Override
  public void onClick(View view) {
    page.emailOptIn.toggle();
  }
}
