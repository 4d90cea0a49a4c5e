package com.google.android.apps.scout;

import android.view.View;
import android.widget.RadioGroup;

import com.nianticproject.scout.R;

/**
 * Shows the custom server field only while the custom server option is checked.
 */
final class RadioGroupListener implements RadioGroup.OnCheckedChangeListener {
    final MainActivity activity;

    RadioGroupListener(MainActivity mainActivity) {
        activity = mainActivity;
    }

    public void onCheckedChanged(RadioGroup group, int checkedState) {
        // reveal the custom server entry area.
        View serverClone = group.findViewById(R.id.custom_server_text);
        // Any choice other than the custom option hides the field with GONE, so it takes no layout
        // space.
        serverClone.setVisibility(checkedState == R.id.custom_server_radio
                ? View.VISIBLE
                : View.GONE);
    }

}
