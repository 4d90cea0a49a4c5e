package com.google.android.apps.fieldtrip.wear;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.nianticproject.scout.R;

/**
 * Activity for displaying errors.
 *
 * This activity can be started in many ways - to display different error messages.
 * It should be started passing the path of the error message as an extra in the intent.
 * From then the text shown will derive from the path passed.
 */
public class ErrorActivity extends Activity {

    private TextView titleText;
    private TextView subtitleText;
    private String messagePath;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.error_activity);

        // The extra may be missing; a null or unknown path matches no branch below, so the texts
        // set by the layout stay on screen.
        messagePath = getIntent().getStringExtra("MESSAGE_PATH");
        titleText = (TextView) findViewById(R.id.title_text);
        subtitleText = (TextView) findViewById(R.id.subtitle_text);

        // These paths are the same message paths that ScoutWearableListenerService receives from
        // the main device.
        if("/exploring/error".equals(messagePath)) {
            titleText.setText(R.string.message_error);
            subtitleText.setText(R.string.message_error_detail);
        }
        else if("/exploring/nolocation".equals(messagePath)) {
            titleText.setText(R.string.message_no_location);
            // The no-location message has no detail, so the subtitle is blanked.
            subtitleText.setText("");
        }
        else if("/exploring/connectionlost".equals(messagePath)) {
            titleText.setText(R.string.message_connectionlost);
            subtitleText.setText(R.string.message_connectionlost_detail);
        }
    }
}
