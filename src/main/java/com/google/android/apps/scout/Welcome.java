/*
 * Runs the first-launch flow: a pager holding a welcome page with an email opt-in and a disclaimer
 * page, with next, skip and back moving between pages. Choosing a Google account, automatically
 * when exactly one exists or through AccountList otherwise, starts an initial sync. The sync shows
 * the disclaimer's loading view and hides its accept button, and the syncing flag keeps a second
 * sync from starting. openMain ends the flow by saving the version code, scheduling the alarm,
 * starting the notification service and MainActivity, and finishing.
 */
package com.google.android.apps.scout;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.apps.scout.services.BootReceiver;
import com.google.android.apps.scout.services.NotificationService;
import com.google.android.apps.scout.util.AppUtils;
import com.google.android.apps.scout.util.ScoutPreferences;
import com.nianticproject.scout.R;

/**
 * Activity to guide first-time users to setting up the app.
 */
public class Welcome extends FragmentActivity {
    WelcomePagerAdapter pagerAdapter;
    ViewPager pager;
    BulletsView bullets;
    ImageButton nextButton;
    Button skipButton;
    /**
     * Set in onCreate to the adapter's count after only the welcome page is added, before the
     * disclaimer page.
     */
    int pageCount = -1;
    /**
     * Kept so startInitialSync can switch the disclaimer's accept button and loading view.
     */
    DisclaimerPageFragment disclaimerPage;

    /**
     * Set when a sync starts; while true, startInitialSync only logs.
     */
    boolean syncing = false;

    /**
     * Click listener for the footer, next and skip views.
     */
    private OnClickListener nextClickListener = new NextClickListener(this);

    /**
     * Click listener attached to disclaimer.
     */
    OnClickListener disclaimerClickListener = new DisclaimerClickListener(this);

    /**
     * Listens for page changes of the pager.
     */
    private OnPageChangeListener pageChangeListener = new WelcomePageChangeListener(this);

    /**
     * Perform an initial sync with the server.
     */
    void startInitialSync(Account account) {
        // onActivityResult runs before onResume, so both may request a sync for the same account;
        // this flag turns the later call into a log line.
        if (syncing) {
            DebugLog.debug("Sync already in progress.");
        } else {
            DebugLog.debug("Performing initial sync w/ server.");
            syncing = true;
            // Accept is hidden and loading shown until the sync task changes them; disclaimerPage
            // is created in onCreate, before any path that reaches here.
            disclaimerPage.setAcceptButton(false, disclaimerClickListener);
            disclaimerPage.setLoading(true);

            InitialSyncTask task = new InitialSyncTask(this, account);
            task.execute();
        }
    }

    /**
     * Returns whether the welcome flow can be skipped; always false.
     */
    public static boolean canSkip(Context context) {
        return false;
    }

    /**
     * Apply the correct status bar color.
     */
    private void applyStatusBarColor() {
        // setStatusBarColor exists from API 21, and getWindow is checked for null first.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP
                && getWindow() != null) {
            getWindow().setStatusBarColor(
                    getResources().getColor(R.color.status_bar));
        }
    }

    /**
     * Save the current version and go to the main activity.
     */
    final void openMain() {
        ScoutPreferences.setVersion(this, AppUtils.getVersionCode(this));
        // Setup is done: the periodic alarm and the location-triggered notifications start.
        BootReceiver.scheduleNextAlarm(this);
        startService(new Intent(this, NotificationService.class));
        startActivity(new Intent(this, MainActivity.class));
        // Finishing removes Welcome, so Back from MainActivity does not return to it.
        finish();
    }

    /**
     * Returns true if an account is selected.
     */
    final boolean hasAccount() {
        return (ScoutPreferences.getSelectedAccount(this) != null);
    }

    /**
     * Start the accountList activity to select a valid google account.
     */
    final void chooseAccount() {
        AccountManager accountManager = AccountManager.get(this);
        Account[] accounts = accountManager.getAccountsByType("com.google");
        // A single Google-type account is used without asking and saved by name; zero or several
        // accounts open AccountList with request code 1.
        if (accounts != null && accounts.length == 1) {
            // Automatically use the single account on the device.
            Account account = accounts[0];
            ScoutPreferences.setAccount(this, account.name);
            startInitialSync(account);
        } else {
            DebugLog.debugWithTag("welcome", "Prompting user to select account.");
            Intent intent = new Intent(this, AccountList.class);
            startActivityForResult(intent, 1);
        }
    }

    protected void showExitDialog() {
        // setCancelable(false) stops Back or an outside touch from dismissing the dialog; only its
        // two buttons close it, through ExitPositiveListener and ExitNegativeListener.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.exit_dialog_message)
                .setCancelable(false)
                .setPositiveButton(R.string.exit_dialog_positive,
                        new ExitPositiveListener(this))
                .setNegativeButton(R.string.exit_dialog_negative,
                        new ExitNegativeListener(this));
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        DebugLog.debugWithTag("welcome", "onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 1:
                // Selected account activity result.
                DebugLog.debugWithTag("welcome", "onActivityResult select account");

                // The choice is read back from ScoutPreferences, not from data or resultCode, so
                // any account already saved also starts a sync.
                Account account = ScoutPreferences.getSelectedAccount(this);
                if (account != null) {
                    startInitialSync(account);
                } else {
                    DebugLog.warnWithTag("welcome", "No account selected.");
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // On the first page Back behaves as usual and leaves the activity; on later pages it steps
        // back one page.
        if (pager.getCurrentItem() == 0) {
            // Handle the back button.
            super.onBackPressed();
        } else {
            // Goto the previous page.
            pager.setCurrentItem(pager.getCurrentItem() - 1);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this order is required.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.welcome);

        RelativeLayout footer = (RelativeLayout) findViewById(R.id.welcome_footer);
        // Footer, next and skip all share one listener.
        footer.setOnClickListener(nextClickListener);

        nextButton = (ImageButton) findViewById(R.id.next_button);
        nextButton.setOnClickListener(nextClickListener);

        skipButton = (Button) findViewById(R.id.skip_button);
        skipButton.setOnClickListener(nextClickListener);

        bullets = (BulletsView) findViewById(R.id.bullets);
        bullets.setDotResource(R.drawable.bullet);

        pagerAdapter = new WelcomePagerAdapter(this, getSupportFragmentManager());
        pagerAdapter.addPage(new WelcomePageFragment());
        pageCount = pagerAdapter.getCount();

        disclaimerPage = new DisclaimerPageFragment();
        pagerAdapter.addPage(disclaimerPage);

        bullets.setDotCount(pagerAdapter.getCount());
        // Skip is shown only when the adapter reports more than two pages.
        if (pagerAdapter.getCount() > 2) {
            skipButton.setVisibility(View.VISIBLE);
        }

        pager = (ViewPager) findViewById(R.id.pager);
        pager.setOnPageChangeListener(pageChangeListener);
        pager.setAdapter(pagerAdapter);

        applyStatusBarColor();
    }

    @Override
    public void onResume() {
        DebugLog.debugWithTag("welcome", "onResume");
        Account account = ScoutPreferences.getSelectedAccount(this);
        // A saved account with no recorded server sync time (0 or less) restarts the sync on each
        // resume until a time is recorded; the syncing flag stops repeats within this activity
        // instance.
        if (account != null && ScoutPreferences.getServerSyncTime(this, account.name) <= 0L) {
            startInitialSync(account);
        }
        super.onResume();
    }

    @Override
    public void onStart() {
        DebugLog.debugWithTag("welcome", "onStart");
        super.onStart();
        // Analytics start and stop are paired with onStart and onStop.
        EasyTracker.getInstance().activityStart(this);
    }

    @Override
    public void onStop() {
        DebugLog.debugWithTag("welcome", "onStop");
        EasyTracker.getInstance().activityStop(this);
        super.onStop();
    }

    /**
     * Fragment that displays the first-launch disclaimer.
     */
    public static class DisclaimerPageFragment extends Fragment {
        /**
         * Flags live in fields so that setters called before the view exists take effect when
         * onCreateView binds them.
         */
        private boolean acceptEnabled = false;
        private boolean loading = false;

        private OnClickListener acceptListener;

        private void bindViews(View view) {
            // getView is null before onCreateView and after the view is destroyed; the stored
            // flags are then applied when a view is next created.
            if (view != null) {
                View acceptButton = view.findViewById(R.id.accept_button);
                // The accept button is GONE unless enabled, and its listener is set even while it
                // is hidden.
                acceptButton.setVisibility(acceptEnabled ? View.VISIBLE : View.GONE);
                acceptButton.setOnClickListener(acceptListener);

                View loadingView = view.findViewById(R.id.disclaimer_loading);
                loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
            }
        }

        public void setLoading(boolean loading) {
            this.loading = loading;
            bindViews(getView());
        }

        public void setAcceptButton(boolean enabled, OnClickListener listener) {
            this.acceptEnabled = enabled;
            this.acceptListener = listener;
            bindViews(getView());
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.welcome_disclaimer, container, false);
            bindViews(view);
            return view;
        }
    }

    /**
     * Fragment for displaying the first launch page with the email opt-in.
     */
    public static class WelcomePageFragment extends Fragment {
        CheckBox emailOptIn;
        private View optInView;
        /**
         * Captured at view creation and used again in onDestroy to save preferences.
         */
        private Context context;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            context = getActivity();
            View view = inflater.inflate(R.layout.welcome_page, container, false);
            emailOptIn = (CheckBox) view.findViewById(R.id.email_opt_in);
            // Checkbox starts from the saved opt-in preference.
            emailOptIn.setChecked(ScoutPreferences.getEmailOptIn(context));

            optInView = view.findViewById(R.id.email_opt_in_row);
            optInView.setOnClickListener(new OptInClickListener(this));
            return view;
        }

        @Override
        public void onDestroy() {
            // After the base call, the checkbox value is sent as an analytics event label and
            // saved, and the changed flag is always set to true.
            super.onDestroy();
            // Log the user's opt-in or opt-out.
            EasyTracker.getTracker().sendEvent(
                    "Application",
                    "EmailOptIn Launch",
                    String.valueOf(emailOptIn.isChecked()),
                    Long.valueOf(1));

            // Save the user's email opt in choice.
            ScoutPreferences.setEmailOptIn(context, emailOptIn.isChecked());
            ScoutPreferences.setEmailOptInChanged(context, true);
        }
    }
}
