/*
 * Passes ResultListener reports on to a Callback. Errors forward the RpcException and drop the
 * status code, and results forward only element 0, skipping the call when it is null.
 */
package rpc;

final class RequestResultAdapter implements ResultListener {
  final PostRequest request;
  final Callback callback;

  RequestResultAdapter(PostRequest request, Callback callback) {
    this.request = request;
    this.callback = callback;
  }

  @Override
  public void reportError(int code, RpcException cause) {
    callback.onError(cause);
  }

  @Override
  public void reportResult(Object[] result) {
    if (result[0] != null) {
      callback.onResult(result[0]);
    }
  }
}
