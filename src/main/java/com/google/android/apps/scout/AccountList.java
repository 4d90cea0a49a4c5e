/*
 * Lets the user pick a Google account, save it to preferences and close with RESULT_OK. onCreate
 * builds an adapter over the accounts list and registers for account changes with an immediate
 * first callback. Each change triggers an asynchronous lookup whose result goes to
 * AccountListCallback. The visibility of the list and of the empty-state views comes from a
 * synchronous query of the AccountManager, not from the adapter's list.
 */
package com.google.android.apps.scout;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.OnAccountsUpdateListener;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.google.android.apps.scout.util.ScoutPreferences;
import com.nianticproject.scout.R;

import java.util.ArrayList;
import java.util.List;

public class AccountList extends ListActivity implements OnAccountsUpdateListener {
    private AccountManager accountManager;
    List<AccountItem> accounts;
    NamedItemAdapter adapter;

    final void updateEmptyState() {
        // The variable first holds 1 for no accounts and 0 otherwise, then is reused for a View
        // visibility. With no accounts the list and android.R.id.empty are GONE and empty_state is
        // VISIBLE; with accounts it is the reverse.
        int state;
        boolean show = true;
        Account[] accounts = accountManager.getAccountsByType("com.google");
        if (accounts == null || accounts.length == 0) {
            state = 1;
        } else {
            state = 0;
        }
        ListView listView = getListView();
        if (state != 0) {
            state = View.GONE;
        } else {
            state = View.VISIBLE;
        }
        listView.setVisibility(state);
        findViewById(R.id.empty_state).setVisibility(state != View.VISIBLE ? View.VISIBLE : View.GONE);
        View emptyView = findViewById(android.R.id.empty);
        if (state != View.VISIBLE) {
            show = false;
        }
        emptyView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    final void saveSelectedAccount(String account) {
        DebugLog.debugWithTag("account", "Saving selected account to preferences: " + account);
        ScoutPreferences.setAccount(this, account);
        // RESULT_OK tells the caller that an account was chosen.
        setResult(RESULT_OK);
        finish();
    }

    private void loadAccounts() {
        // Null features means every account of the type; the null handler delivers the callback on
        // the main thread.
        accountManager.getAccountsByTypeAndFeatures("com.google", null, new AccountListCallback(this), null);
    }

    final void openAddAccountSettings() {
        startActivity(new Intent("android.settings.ADD_ACCOUNT_SETTINGS"));
    }

    @Override
    public void onAccountsUpdated(Account[] accounts) {
        loadAccounts();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_list);
        findViewById(R.id.add_account).setOnClickListener(new CreateAccountListener(this));
        accounts = new ArrayList<>();
        adapter = new NamedItemAdapter(this, accounts);
        setListAdapter(adapter);
        getListView().setEmptyView(findViewById(android.R.id.empty));
        accountManager = AccountManager.get(this);
        // The true flag makes the manager call onAccountsUpdated right away, which runs the first
        // load without a separate call.
        accountManager.addOnAccountsUpdatedListener(this, null, true);
        updateEmptyState();
        getListView().setOnItemClickListener(new AccountClickListener(this));
        // setStatusBarColor exists only from API 21, so older devices keep the default colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && getWindow() != null) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.status_bar));
        }
    }

    @Override
    protected void onDestroy() {
        // The manager keeps a reference to this activity until it is removed here.
        accountManager.removeOnAccountsUpdatedListener(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        getListView().requestFocus();
        super.onResume();
    }
}
