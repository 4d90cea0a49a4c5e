package rpc;

public interface Transformer {
  /**
   * Calls the RPC method with the given params and returns its result.
   */
  Object transform(String method, Object params) throws RpcException;
}
