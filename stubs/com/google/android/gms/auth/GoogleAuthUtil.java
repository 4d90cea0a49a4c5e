// Stand-in for Google Play services sign-in (com.google.android.gms.auth.GoogleAuthUtil): hands
// out a token for a Google account that exists on the device (AccountManager) and refuses any
// other. A token is "<account name>:<random id>"; the server stand-in reads the account from it.
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class GoogleAuthUtil {
  private static final String GOOGLE_ACCOUNT_TYPE = "com.google";

  /** Issued tokens by account name and scope; cleared tokens are issued anew. */
  private static final Map<String, String> tokens = new HashMap<String, String>();

  private GoogleAuthUtil() {
  }

  public static synchronized String getToken(Context context, String accountName, String scope)
      throws IOException, UserRecoverableAuthException, GoogleAuthException {
    boolean found = false;
    for (Account account : AccountManager.get(context).getAccountsByType(GOOGLE_ACCOUNT_TYPE)) {
      found |= account.name.equals(accountName);
    }
    if (!found) {
      throw new GoogleAuthException("BadUsername");
    }
    String key = accountName + "\n" + scope;
    String token = tokens.get(key);
    if (token == null) {
      // The token is made locally from the account name and a random UUID, where Play services
      // fetches it from Google's servers.
      token = accountName + ":" + UUID.randomUUID();
      tokens.put(key, token);
    }
    return token;
  }

  public static synchronized void clearToken(Context context, String token)
      throws GoogleAuthException, IOException {
    tokens.values().remove(token);
  }
}
