package app.core;

/**
 * Typed casts of Object values, such as dynamic values read back from a StateBase.
 */
public class TypeCaster {
    /**
     * Null gives null; a value of another type throws ClassCastException.
     */
    public static <T> T cast(Object value, Class<T> type) {
        return type.cast(value);
    }

    /**
     * Gives null instead of throwing when the value is not of the type.
     */
    public static <T> T tryCast(Object value, Class<T> type) {
        return type.isInstance(value) ? type.cast(value) : null;
    }
}
