/*
 * Immutable logging options holding a library name, a firelog enable flag and a firelog event
 * type. The event type is stored as a boolean, so any non-zero value given to the constructor
 * comes back as 1. equals compares against any LoggingOptionsBase through its getters, and
 * hashCode mixes the same three values.
 */
package unnamed;

public final class MlKitLoggingOptions extends LoggingOptionsBase {
  public final String libraryName;
  public final boolean enableFirelog;
  public final boolean firelogEventType;

  public MlKitLoggingOptions(String libraryName, int firelogEventType, boolean enableFirelog) {
    this.libraryName = libraryName;
    this.enableFirelog = enableFirelog;
    // Example: passing 7 stores true, and getFirelogEventType then returns 1.
    this.firelogEventType = firelogEventType != 0;
  }

  @Override
  public final int getFirelogEventType() {
    return firelogEventType ? 1 : 0;
  }

  @Override
  public final String getLibraryName() {
    return this.libraryName;
  }

  @Override
  public final boolean isEnableFirelog() {
    return this.enableFirelog;
  }

  @Override
  public final boolean equals(Object obj) {
    if (obj != this) {
      if (obj instanceof LoggingOptionsBase) {
        LoggingOptionsBase loggingOptionsBase = (LoggingOptionsBase) obj;
        if (this.libraryName.equals(loggingOptionsBase.getLibraryName())
            && this.enableFirelog == loggingOptionsBase.isEnableFirelog()) {
          return (this.firelogEventType ? 1 : 0) == loggingOptionsBase.getFirelogEventType();
        }
      }
      return false;
    }
    return true;
  }

  @Override
  public final int hashCode() {
    int hashCode = this.libraryName.hashCode() ^ 1000003;
    // 1231 and 1237 are the values Boolean.hashCode uses for true and false.
    int enableFirelogHash = true != this.enableFirelog ? 1237 : 1231;
    // Each step multiplies by 1000003 and XORs in the next field's hash, in the order name, enable
    // flag, event type.
    return ((hashCode * 1000003) ^ enableFirelogHash) * 1000003 ^ (firelogEventType ? 1 : 0);
  }

  @Override
  public final String toString() {
    return "MLKitLoggingOptions{libraryName="
        + this.libraryName
        + ", enableFirelog="
        + enableFirelog
        + ", firelogEventType="
        + (firelogEventType ? 1 : 0)
        + "}";
  }
}
