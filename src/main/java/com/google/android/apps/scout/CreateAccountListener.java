/*
 * Click handler that logs the tap under the account tag and asks its AccountList to open the
 * add-account settings.
 */
package com.google.android.apps.scout;

import android.view.View;

final class CreateAccountListener implements View.OnClickListener {
    final AccountList accountList;

    CreateAccountListener(AccountList accountList) {
        this.accountList = accountList;
    }

    @Override
    public void onClick(View view) {
        DebugLog.debugWithTag("account", "Create new account clicked.");
        accountList.openAddAccountSettings();
    }
}
