/*
 * Sends a batch of named rpc requests as one JSON POST and turns the reply into an array holding
 * results or per-request RpcExceptions. The array-returning perform does the work; the listener
 * form, callBatch, call and transform all go through it and differ only in the thread they run on
 * and in whether errors are thrown or reported.
 */
package rpc;

import com.google.android.apps.scout.DebugLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON rpc over an HTTP POST. The body is an array of {"method", "params"} objects, one per
 * request; the reply is an array of the same length holding {"result": ...} or
 * {"error": {"code", "message"}} at the index of each request.
 */
public class PostRequest implements Transformer {
  protected static final String TAG = "rpc";

  private final String url;
  private final String clientParams;

  /**
   * @param url the rpc url the requests are posted to.
   * @param clientParams "k=v;k=v" client description sent in the "client" header.
   */
  public PostRequest(String url, String clientParams) {
    this.url = url;
    this.clientParams = clientParams;
  }

  /**
   * A null clientParams leaves out the client header.
   */
  protected HttpPost createPost() {
    HttpPost post = new HttpPost(url);
    post.setHeader("Content-Type", "application/json; charset=utf-8");
    if (clientParams != null) {
      post.setHeader("client", clientParams);
    }
    return post;
  }

  /**
   * Sends the requests in one post. The results are aligned with args; a request the server
   * refused holds its RpcException at its index. A failed post throws.
   */
  public Object[] perform(List<KeyValue> args) throws RpcException {
    JSONArray body = new JSONArray();
    try {
      for (KeyValue arg : args) {
        // A request that could not be built goes out as null, and the server refuses it.
        body.put(arg == null ? JSONObject.NULL
            : new JSONObject().put("method", arg.getKey()).put("params", arg.getValue()));
      }
    } catch (JSONException e) {
      // Building the body fails before any network work, reported with code 400.
      throw new RpcException(400, "json", "Cannot build request.", e);
    }
    // A new client for each call, shut down in the finally block, so its connections are released
    // whether the call returns or throws.
    DefaultHttpClient client = new DefaultHttpClient();
    try {
      HttpPost post = createPost();
      post.setEntity(new StringEntity(body.toString(), "UTF-8"));
      HttpResponse response = client.execute(post);
      int status = response.getStatusLine().getStatusCode();
      // The body is read before the status check so that the error for a non-200 reply can include
      // it; a missing entity reads as empty text.
      String text = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), "UTF-8");
      if (status != 200) {
        throw new RpcException(status, "http", "Server replied " + status + ": " + text, null);
      }
      JSONArray reply = new JSONArray(text);
      // The array is sized from the reply, not from args, so alignment depends on the server
      // answering every request in order; an entry that is not an object makes getJSONObject
      // throw, and the whole reply counts as invalid.
      Object[] results = new Object[reply.length()];
      for (int i = 0; i < results.length; i++) {
        JSONObject entry = reply.getJSONObject(i);
        JSONObject error = entry.optJSONObject("error");
        if (error != null) {
          // A missing type gives null, a missing code 0.
          results[i] = new RpcException(error.optInt("code"), error.optString("type", null),
              error.optString("message"), null);
        } else {
          // isNull is true for an absent key as well as for a JSON null, so both give null.
          results[i] = entry.isNull("result") ? null : entry.get("result");
        }
      }
      return results;
    } catch (IOException e) {
      throw new RpcException(0, "io", "Failed to post to " + url, e);
    } catch (JSONException e) {
      throw new RpcException(0, "json", "Invalid reply.", e);
    } finally {
      client.getConnectionManager().shutdown();
    }
  }

  /**
   * Synchronous batch: reportResult gets the results aligned with args. If the server refused any
   * request, each refusal goes to reportError with its index instead; a failed post is reported
   * once, as -1.
   */
  public void perform(List<KeyValue> args, ResultListener listener) {
    Object[] results;
    try {
      results = perform(args);
    } catch (RpcException e) {
      DebugLog.debugWithTagAndThrowable(TAG, "Rpc failed", e);
      // Index -1 marks a failure of the whole post, distinct from any request index.
      listener.reportError(-1, e);
      return;
    }
    boolean failed = false;
    // Refusals are reported in index order, and one refusal is enough to skip reportResult: with
    // three requests and the second refused, only reportError(1, e) is called.
    for (int i = 0; i < results.length; i++) {
      if (results[i] instanceof RpcException) {
        listener.reportError(i, (RpcException) results[i]);
        failed = true;
      }
    }
    if (!failed) {
      listener.reportResult(results);
    }
  }

  /**
   * Asynchronous batch on its own thread.
   */
  public void callBatch(final List<KeyValue> args, final ResultListener listener) {
    // The listener is called on this new thread, not on the caller's.
    new Thread(new Runnable() {
      @Override
      public void run() {
        perform(args, listener);
      }
    }, "rpc").start();
  }

  /**
   * Synchronous single call; returns the result or throws the server's error.
   */
  public Object call(String method, Object params) throws RpcException {
    Object[] results = perform(single(method, params));
    // A reply with more or fewer entries than the one request counts as malformed.
    if (results.length != 1) {
      throw new RpcException(0, "json", "Invalid number of results.", null);
    }
    if (results[0] instanceof RpcException) {
      throw (RpcException) results[0];
    }
    return results[0];
  }

  public void call(String method, Object params, Callback callback) {
    // RequestResultAdapter routes the listener calls to the callback; the request runs on the
    // calling thread.
    perform(single(method, params), new RequestResultAdapter(this, callback));
  }

  /**
   * Callback style, delivered before it returns: its caller (ScoutRpc.queryCells from
   * ContentCacheManager, already on a pool thread) reads the query's outcome right after.
   */
  public void callAsync(String method, Object params, Callback callback) {
    call(method, params, callback);
  }

  @Override
  public Object transform(String method, Object params) throws RpcException {
    return call(method, params);
  }

  private static List<KeyValue> single(String method, Object params) {
    List<KeyValue> args = new ArrayList<KeyValue>();
    args.add(new KeyValue(method, params));
    return args;
  }
}
