package unnamed;

public final class RuntimeFailure extends RuntimeException {
  /**
   * Constructs a RuntimeFailure with detail message {@code message}.
   */
  public RuntimeFailure(String message) {
    super(message);
  }
  /**
   * Constructs a RuntimeFailure with detail message {@code cause.toString()}.
   */
  public RuntimeFailure(Throwable cause) {
    super(cause);
  }
  /**
   * Constructs an instance with the given {@code message} and {@code cause}.
   */
  public RuntimeFailure(String message, Throwable cause) {
    super(message, cause);
  }
}
