/*
 * Pairs one device account with the AccountList that shows it; both references are final and set
 * by the constructor.
 */
package com.google.android.apps.scout;

import android.accounts.Account;

/**
 * One row of the account list: a Google account on the device.
 */
final class AccountItem {
  final AccountList owner;
  final Account account;

  AccountItem(AccountList owner, Account account) {
    this.owner = owner;
    this.account = account;
  }
}
