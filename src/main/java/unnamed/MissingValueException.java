package unnamed;

/**
 * An unsupported-operation exception whose message, built on each call, is "Missing " followed by
 * the descriptor.
 */
public final class MissingValueException extends UnsupportedOperationException {
    private final ValueDescriptor value;

    @Override
    public String getMessage() {
        return "Missing " + value;
    }

    public MissingValueException(ValueDescriptor value) {
        this.value = value;
    }

}
