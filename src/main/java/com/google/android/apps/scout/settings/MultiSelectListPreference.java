package com.google.android.apps.scout.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.preference.ListPreference;
import android.preference.Preference;
import android.util.AttributeSet;

/**
 * Custom preference to allow multi-selecting a preference item.  Uses a
 * multi-choice dialog for the user to select their preference.  The value saved
 * is a string that has each of the selected values in the array separated by
 * semi-colons.
 */
public class MultiSelectListPreference extends ListPreference {
  /**
   * One flag per entry, at the same index as entries and entry values. It stays null when
   * constructed without entries and is reallocated each time the dialog opens.
   */
  boolean[] checkedItems;

  public MultiSelectListPreference(Context context) {
    this(context, null);
  }

  public MultiSelectListPreference(Context context, AttributeSet attrs) {
    super(context, attrs);
    if (getEntries() != null) {
      checkedItems = new boolean[getEntries().length];
    }
  }

  /**
   * Retrieves which selected items from the array have a value that matches one
   * of the values selected in the checkbox preference. The
   * <code>checkedItems</code> array will have true values for indicies that the
   * entry was selected.
   */
  private void restoreChecked() {
    // Only ever sets flags to true, so it relies on a freshly allocated array. Stored values
    // missing from the entry values are ignored. With values [a,b,c] and a stored "a;c", the flags
    // become [true,false,true].
    CharSequence[] keys = getEntryValues();
    String[] selectedVals = getSelectedValues();

    if (selectedVals != null) {
      for (int i = 0; i < selectedVals.length; i++) {
        String selected = selectedVals[i].trim();
        for (int j = 0; j < keys.length; j++) {
          CharSequence entry = keys[j];
          if (entry.equals(selected)) {
            checkedItems[j] = true;
            break;
          }
        }
      }
    }
  }

  /**
   * Retrieves all the values that the user has selected in the dialog.
   *
   * @return all values that the user has selected.
   */
  public String[] getSelectedValues() {
    String val = getValue();

    // A null value and an empty string both return null, so "never set" and "nothing selected"
    // read the same.
    if (val == null || "".equals(val)) {
      return null;
    }

    return val.split(";");
  }

  @Override
  public void onDependencyChanged(Preference dependency, boolean disableDependent) {
    super.onDependencyChanged(dependency, disableDependent);
    if (dependency instanceof ListPreference) {
      ListPreference listPref = (ListPreference) dependency;

      // Enabled only while a ListPreference dependency holds a non-blank value. Other dependency
      // types leave the enabled state to the superclass.
      boolean disable = listPref.getValue() == null ||
              listPref.getValue().trim().length() == 0;
      setEnabled(!disable);
    }
  }

  /**
   * Creates a string for all the selected values and calls the change listener.
   */
  @Override
  protected void onDialogClosed(boolean positiveResult) {
    CharSequence[] values = getEntryValues();
    if (positiveResult && values != null) {
      StringBuffer val = new StringBuffer();
      for (int i=0; i < values.length; i++) {
        if (checkedItems[i]) {
          val.append(values[i]).append(";");
        }
      }
      // The listener receives the StringBuffer with its trailing separator, for example "a;c;",
      // while "a;c" is what gets stored.
      if (callChangeListener(val)) {
        String str = val.toString();

        if (str.length() > 0) {
          // Drops the trailing semicolon. When nothing is checked the value stays "" and is stored
          // as empty.
          str = str.substring(0, str.length() - 1);
        }

        setValue(str);
      }
    }
  }

  @Override
  protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
    CharSequence[] entries = getEntries();
    CharSequence[] entryValues = getEntryValues();

    // Entries and values are matched by index, so unequal or missing arrays are rejected before
    // the dialog is built.
    if (entries == null || entryValues == null ||
        entries.length != entryValues.length) {
      throw new IllegalStateException(
          "MultiSelectListPreference requires an entries array and " +
              "an entryValues array which are both the same length");
    }

    // A new array on every open discards flags left by a cancelled dialog, so restoreChecked
    // starts from all false.
    checkedItems = new boolean[entries.length];
    restoreChecked();
    builder.setMultiChoiceItems(entries, checkedItems, new MultiChoiceListener(this));
  }

  @Override
  public void setEntries(CharSequence[] entries) {
    super.setEntries(entries);
    // Resizes the flags to the new entries, and all previous checks are dropped.
    checkedItems = new boolean[entries.length];
  }

}
