/*
 * A checked exception for a failed RPC. It carries a numeric code, such as the 401 or 403 that
 * AuthClient treats as auth errors, and an optional type string.
 */
package rpc;

public final class RpcException extends Exception {
  private int code;
  private String type;

  public RpcException(int code, String message) {
    this(code, null, message, null);
  }

  public RpcException(int code, String type, String message, Throwable cause) {
    super(message, cause);
    this.code = code;
    this.type = type;
  }

  public int getCode() {
    return code;
  }

  @Override
  public String getMessage() {
    return super.getMessage();
  }
}
