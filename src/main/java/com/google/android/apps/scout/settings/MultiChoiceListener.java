package com.google.android.apps.scout.settings;

import android.content.DialogInterface;

/**
 * Click listener for multi-choices; records the checked state of each item.
 */
final class MultiChoiceListener implements
        DialogInterface.OnMultiChoiceClickListener {
    final MultiSelectListPreference preference;

    MultiChoiceListener(MultiSelectListPreference preference) {
        this.preference = preference;
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        // which is the item's index in the dialog, so checkedItems needs one entry per item or
        // this throws.
        preference.checkedItems[which] = isChecked;
    }
}
