package com.google.android.apps.fieldtrip.wear;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import com.nianticproject.scout.R;

/**
 * Field Trip Activity for Android Wear devices.
 *
 * Sends a message to the main device asking for exploring to start.
 * Sets a timeout for receiving a response from the main device.
 * <p>
 * Listens for the finished, error and no location exploring broadcasts.
 */
public class MainActivity extends WearActivity {

    private BroadcastReceiver exploringReceiver = new ExploringReceiver(this);
    Handler handler;
    Runnable timeoutTask = new TimeoutTask(this);

    /**
     * Runs a ResultTask on the handler after a short delay.
     */
    static void scheduleResultTask(MainActivity activity) {
        // The result task runs 3000 ms (3 s) after this call. The handler must already be created
        // in onCreate.
        activity.handler.postDelayed(new ResultTask(activity), 3000L);
    }

    @Override
    protected final void startExploring() {
        super.startExploring();
        // Without a reply within 20000 ms (20 s), timeoutTask runs on the handler.
        sendMessage("/start/exploring");
        // Message to start exploring sent to the mobile
        // set a delayed timeout task in case nothing is received from Exploring
        handler.postDelayed(timeoutTask, 20000);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The handler stays null until this point, and both startExploring and scheduleResultTask
        // dereference it.
        handler = new Handler();

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.google.android.apps.fieldtrip.wear.FINISHED_EXPLORING");
        filter.addAction("com.google.android.apps.fieldtrip.wear.ERROR_EXPLORING");
        filter.addAction("com.google.android.apps.fieldtrip.wear.NOLOCATION_EXPLORING");
        // This registration is paired with unregisterReceiver in onDestroy. Unregistering a
        // receiver that was never registered throws IllegalArgumentException.
        registerReceiver(exploringReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(exploringReceiver);
        super.onDestroy();
    }

    /*
        Trigger the logo animation when the activity window gets/loses focus
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        final ImageView logoImage = (ImageView) findViewById(R.id.logo_image);
        final AnimationDrawable progressAnimation =
                (AnimationDrawable) logoImage.getBackground();

        // The null check covers only a missing background. A background that is not an
        // AnimationDrawable makes the cast above throw.
        if (progressAnimation != null) {
            if (hasFocus) {
                progressAnimation.start();
            } else {
                progressAnimation.stop();
            }
        }
    }
}
