package app.core;

/**
 * A value that may be unset.
 */
public class NullableValue<T> {
    protected T value;

    public NullableValue() {
    }

    public NullableValue(T value) {
        this.value = value;
    }

    public boolean isSet() {
        return value != null;
    }
}
