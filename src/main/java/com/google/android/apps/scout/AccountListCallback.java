/*
 * Refills an AccountList's shared accounts collection when an asynchronous account-manager lookup
 * finishes. run clears the list and wraps each returned Account in an AccountItem that points back
 * to the same list. It then tells the list's adapter and its empty-state display to refresh.
 */
package com.google.android.apps.scout;

import android.accounts.Account;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;

import java.io.IOException;

final class AccountListCallback 
    implements AccountManagerCallback<Account[]> {
        final AccountList accountList;

        AccountListCallback(final AccountList accountList) {
          this.accountList = accountList;
        }

        @Override
        public void run(final AccountManagerFuture<Account[]> resultFuture) {
          // Clearing before the result is read means a failed or cancelled lookup leaves an empty
          // list rather than stale entries.
          accountList.accounts.clear();
          try {
            // getResult can throw any of the three caught exceptions; each is only logged, and
            // control still reaches the refresh calls below.
            final Account[] accounts = resultFuture.getResult();
            for (final Account account : accounts) {
              accountList.accounts.add(new AccountItem(accountList, account));
            }
          } catch (final AuthenticatorException authenticatorException) {
            DebugLog.errorWithTagAndThrowable(
                    "account", "AuthenticatorException while accessing account list.", authenticatorException);
          } catch (final IOException ioException) {
                  DebugLog.errorWithTagAndThrowable(
                          "account", "IOException while accessing account list.", ioException);
          } catch (final OperationCanceledException operationCanceledException) {
            DebugLog.infoWithThrowable(
                    "account", "Access of accounts list canceled.", operationCanceledException);
          }

          // Runs after success or after any of the three caught failures, so the adapter and empty
          // state reflect the list, including when it is empty.
          accountList.adapter.notifyDataSetChanged();
          accountList.updateEmptyState();
        }
      }
