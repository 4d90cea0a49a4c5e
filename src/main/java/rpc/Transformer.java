package rpc;

public interface Transformer {
  /**
   * Converts a value, given the key it belongs to, into another object.
   */
  Object transform(String key, Object value) throws RpcException;
}
