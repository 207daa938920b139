package app.core;

/**
 * A value that may be unset.
 */
public class ValueHolder2<T> {
    protected T value;

    public ValueHolder2() {
    }

    public ValueHolder2(T value) {
        this.value = value;
    }

    public boolean isSet() {
        return value != null;
    }
}
