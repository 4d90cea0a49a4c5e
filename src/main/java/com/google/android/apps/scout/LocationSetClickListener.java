/*
 * Handles the confirm button of the location dialog: reads the typed text, trims surrounding
 * whitespace, saves it as the fake location preference, then shows a long toast naming the saved
 * value.
 */
package com.google.android.apps.scout;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.apps.scout.util.ScoutPreferences;

final class LocationSetClickListener implements DialogInterface.OnClickListener {
    final MainActivity activity;
    final EditText editText;

    LocationSetClickListener(MainActivity mainActivity, EditText locationEdit) {
        activity = mainActivity;
        editText = locationEdit;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        final Context ctx = activity;
        // Trimming happens before both the save and the toast, so both use the same string.
        String location = editText.getText().toString().trim();
        ScoutPreferences.setFakeLocation(ctx, location);

        Context context = ctx;
        CharSequence text = "Location set to " + location;
        int duration = Toast.LENGTH_LONG;

        Toast toast = Toast.makeText(context, text, duration);
        toast.show();
    }
}
