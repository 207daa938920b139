package app.core;

import java.util.HashMap;

/**
 * Writes the fields of an object into a map of field names to JSON values.
 */
public abstract class SerializeCallback<T> {
    public abstract void serialize(T obj, HashMap<String, String> fields);
}
