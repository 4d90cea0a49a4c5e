// Stand-in for the wearable support library's ConfirmationActivity: a plain screen showing the
// message of its "message" extra (the "animation_type" extra picks no animation here).
package android.support.wearable.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class ConfirmationActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView message = new TextView(this);
        message.setGravity(Gravity.CENTER);
        message.setTextSize(20);
        message.setText(getIntent().getStringExtra("message"));
        // Unlike the library's, this screen never finishes itself after a delay.
        setContentView(message);
    }
}
