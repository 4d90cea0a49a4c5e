/*
 * Handles the confirm button of the server selection dialog: clears the activity's sync state,
 * picks a base URL from the checked radio button, saves it to preferences and shows a toast naming
 * it.
 */
package com.google.android.apps.scout;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.google.android.apps.scout.util.ScoutPreferences;
import com.nianticproject.scout.R;

final class ServerSelectClickListener implements DialogInterface.OnClickListener {
    final MainActivity activity;
    final RadioGroup radioGroup;

    ServerSelectClickListener(MainActivity mainActivity, RadioGroup group) {
        activity = mainActivity;
        radioGroup = group;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        final Context ctx = activity;
        activity.clearSyncState();

        // The production URL is the default and is kept when the production radio is checked.
        String server = "https://prod-server.example";
        int checkedRadio = this.radioGroup.getCheckedRadioButtonId();
        // Any id other than the production and dev radios, including -1 when none is checked,
        // falls through to the custom text field.
        if (checkedRadio == R.id.prod_server_radio) {
            // production server
        } else if (checkedRadio == R.id.dev_server_radio) {
            // dev server
            server = "https://dev-server.example";
        } else {
            // user defined server
            final EditText editText = (EditText) this.radioGroup.findViewById(
                    R.id.custom_server_text);
            server = editText.getText().toString();
        }

        ScoutPreferences.setBaseUrl(ctx, server);

        Context context = activity;
        // The toast text comes from a string resource with the chosen URL as its argument.
        CharSequence text = activity.getString(R.string.server_set_message, server);
        int duration = Toast.LENGTH_LONG;

        Toast toast = Toast.makeText(context, text, duration);
        toast.show();
    }
}
