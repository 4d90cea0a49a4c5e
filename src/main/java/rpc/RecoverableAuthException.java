package rpc;

/**
 * Thrown when an auth token fetch fails with a user recoverable error, after the recovery
 * activity has been started.
 */
public final class RecoverableAuthException extends RuntimeException {
  /**
   * The cause keeps the original exception, including its recovery intent.
   */
  public RecoverableAuthException(String msg, Exception e) {
    super(msg, e);
  }
}
