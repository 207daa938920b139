package app.core;

import java.util.HashMap;

/**
 * Base for objects that carry values keyed by name next to their own fields. Args objects pass
 * them on by sharing the same map (setDynamicProperties(other.getDynamicProperties())).
 */
public abstract class StateBase extends SerializableBase {
    private HashMap<String, Object> dynamicProperties = new HashMap<String, Object>();

    public HashMap<String, Object> getDynamicProperties() {
        return dynamicProperties;
    }

    public void setDynamicProperties(HashMap<String, Object> value) {
        dynamicProperties = value;
    }

    /**
     * Returns null if no value is stored under the key.
     */
    public Object getDynamicValue(String key) {
        return (dynamicProperties == null) ? null : dynamicProperties.get(key);
    }

    public void setDynamicValue(String key, Object value) {
        if (dynamicProperties == null) {
            dynamicProperties = new HashMap<String, Object>();
        }
        dynamicProperties.put(key, value);
    }

    public void unsetDynamicValue(String key) {
        if (dynamicProperties != null) {
            dynamicProperties.remove(key);
        }
    }
}
