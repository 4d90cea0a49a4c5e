/*
 * One click listener shared by the translate bar's buttons, which it tells apart by identity. The
 * close button hides the bar and the translate button starts translation; clicks from other views
 * are ignored.
 */
package com.google.android.apps.scout;

import android.view.View;

final class TranslateBarClickListener implements View.OnClickListener {
    final TranslateBar bar;

    TranslateBarClickListener(TranslateBar translateBar) {
        this.bar = translateBar;
    }

    @Override
    public void onClick(View v) {
        if (v == bar.closeButton) {
            bar.setVisibility(View.INVISIBLE);
        } else if (v == bar.translateButton) {
            bar.startTranslation();
        }
    }
}
