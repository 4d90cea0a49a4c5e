package rpc;

import android.accounts.Account;
import android.content.Context;

import com.google.android.apps.scout.DebugLog;
import com.google.android.apps.scout.util.AppUtils;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;

import java.io.IOException;
import java.util.List;

import org.apache.http.auth.AuthenticationException;
import org.apache.http.client.methods.HttpPost;

/**
 * Subclass of {@link PostRequest} that fetches an auth token and passes it in the
 * authentication header.
 */
public final class AuthClient extends PostRequest {
  private Context context;
  private String authToken;
  private String audience;

  /**
   * Creates a new rpc client with authentication.
   */
  public AuthClient(Context context, String baseUrl, String authPath) {
    super(baseUrl, authPath);
    this.context = context;
    // The audience is fixed once, from baseUrl, when the client is built.
    this.audience = AppUtils.getOAuthClientId(context, baseUrl);
  }

  /**
   * Creates an Http Post with the authentication header, if a token has been fetched.
   */
  @Override
  protected HttpPost createPost() {
    HttpPost post = super.createPost();
    // Until fetchAuthToken succeeds, posts go out without the auth header.
    if (authToken != null) {
      post.setHeader("auth", authToken);
    }
    return post;
  }

  /**
   * Explicitly fetch an authentication token for the given account.
   */
  public void fetchAuthToken(Account account)
      throws AuthenticationException, RecoverableAuthException {
    String audienceType = "audience:server:client_id:";
    // The scope is "audience:server:client_id:" followed by the client id, which asks for an ID
    // token for that audience.
    String scope = audienceType + audience;
    DebugLog.debugWithTag(TAG, "Getting auth token for " + account.name);
    try {
      long startFetchToken = System.currentTimeMillis();
      // getToken blocks on the network, so call this off the main thread.
      authToken = GoogleAuthUtil.getToken(context, account.name, scope);
      long elapsed = System.currentTimeMillis() - startFetchToken;
      DebugLog.debugWithTag(TAG, "Got auth token after " + elapsed + "ms");
    } catch (IOException e) {
      DebugLog.debugWithTagAndThrowable(TAG, "Failed to get id token", e);
      throw new AuthenticationException("IOException while getting auth token.", e);
    } catch (UserRecoverableAuthException e) {
      DebugLog.debugWithTag(TAG, "Got user recoverable auth exception: " + e);
      // The recovery activity is started before throwing, so the caller only has to retry after
      // the user completes it.
      context.startActivity(e.getIntent());
      throw new RecoverableAuthException(
          "UserRecoverableAuthException while getting auth token.", e);
    } catch (GoogleAuthException e) {
      throw new AuthenticationException("GoogleAuthException while getting auth token.", e);
    }
  }

  /**
   * Rpc with auth. If it fails because of an auth error (401 or 403 from the server), the
   * cached token is cleared and the error is rethrown.
   */
  @Override
  public Object[] perform(List<KeyValue> args) throws RpcException {
    try {
      return super.perform(args);
    } catch (RpcException e) {
      // Only 401 and 403 clear the token. Other codes are rethrown untouched, and the authToken
      // field keeps its value until fetchAuthToken runs again.
      if (403 == e.getCode() || 401 == e.getCode()) {
        try {
          // A failure to clear is only logged; the original RpcException is still thrown.
          GoogleAuthUtil.clearToken(context, authToken);
        } catch (GoogleAuthException ex) {
          DebugLog.debugWithTagAndThrowable(TAG, "Failed while doing an RPC", ex);
        } catch (IOException ex) {
          DebugLog.debugWithTagAndThrowable(TAG, "Failed while doing an RPC", ex);
        }
      }
      throw e;
    }
  }
}
