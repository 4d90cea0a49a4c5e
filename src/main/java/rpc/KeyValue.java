/*
 * Holds a string key with a value of any type, both fixed at construction; lists of these carry
 * RPC arguments.
 */
package rpc;

public final class KeyValue {
  private String key;
  private Object value;

  public KeyValue(String key, Object value) {
    this.key = key;
    this.value = value;
  }

  public String getKey() {
    return key;
  }

  public Object getValue() {
    return value;
  }
}
