/*
 * Keeps a check box preference and two key sets in step when the user toggles it: the box is
 * flipped by hand, its key moves from one set to the other, and both sets are saved together. The
 * sets are held by reference, so the caller's own sets see each change.
 */
package com.google.android.apps.scout.settings;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.preference.Preference;

import com.google.android.apps.scout.DebugLog;
import com.google.android.apps.scout.util.ScoutPreferences;

import java.util.Set;

/**
 * Change listener for toggle preferences - flips the check box, updates the
 * checked/unchecked key sets and saves them.
 */
final class PrefToggleListener implements Preference.OnPreferenceChangeListener {
    final Set uncheckedKeys;
    final Set checkedKeys;
    final Context context;

    PrefToggleListener(Set uncheckedKeys,
                             Set checkedKeys,
                             Context context) {
        this.uncheckedKeys = uncheckedKeys;
        this.checkedKeys = checkedKeys;
        this.context = context;
    }

    @Override
    public boolean onPreferenceChange(Preference pref, Object _unused) {
        String key;
        boolean checked;
        CheckBoxPreference checkBox = (CheckBoxPreference) pref;
        // The proposed new value passed in is ignored; the new state comes from flipping the box's
        // current state.
        checkBox.setChecked(!checkBox.isChecked());
        key = String.valueOf(checkBox.getKey());
        checked = checkBox.isChecked();
        DebugLog.debugWithTag("category", "Pref " + key + " changed to " + checked);
        if(checkBox.isChecked()) {
            uncheckedKeys.remove(checkBox.getKey());
            checkedKeys.add(checkBox.getKey());
        } else {
            uncheckedKeys.add(checkBox.getKey());
            checkedKeys.remove(checkBox.getKey());
        }
        ScoutPreferences.setFeedSelection(context, checkedKeys, uncheckedKeys, true);
        // Returning false stops the framework from applying the change itself, since the box was
        // already flipped above.
        return false;
    }
}
