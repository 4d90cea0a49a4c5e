/*
 * Receives the outcome of an asynchronous RPC: a result object or an RpcException.
 */
package rpc;

public interface Callback {
  public void onResult(Object res);
  public void onError(RpcException e);
}
