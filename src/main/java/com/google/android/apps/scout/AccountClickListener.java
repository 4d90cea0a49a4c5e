/*
 * Handles a tap on an account row by reading the Account at that position from the list's accounts
 * and passing its name to the list's saveSelectedAccount.
 */
package com.google.android.apps.scout;

import android.accounts.Account;
import android.view.View;
import android.widget.AdapterView;

final class AccountClickListener implements AdapterView.OnItemClickListener {
    final AccountList list;

    AccountClickListener(AccountList list) {
        this.list = list;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Account account = ((AccountItem) list.accounts.get(position)).account;
        list.saveSelectedAccount(account.name);
    }
}
