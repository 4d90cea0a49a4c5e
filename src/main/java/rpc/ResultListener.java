/*
 * Receives an RPC's result array, or its status code and the exception that caused the error.
 */
package rpc;

public interface ResultListener {
  void reportResult(Object[] result);

  void reportError(int statusCode, RpcException cause);
}
