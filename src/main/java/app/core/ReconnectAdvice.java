/*
 * Gives each kind of reconnect advice a fixed integer code from 1 to 3. A static code-to-value map
 * is built when the class loads.
 */
package app.core;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum ReconnectAdvice {
    Retry(1),
    Handshake(2),
    None(3);

    private final int code;
    private static final Map<Integer,ReconnectAdvice> valuesByCode;

    /**
     * This block runs after the constants exist, so allOf returns all three. Because the codes are
     * distinct, no map entry replaces another.
     */
    static
    {
        valuesByCode = new HashMap<Integer,ReconnectAdvice>();
        for (ReconnectAdvice value : EnumSet.allOf(ReconnectAdvice.class))
        {
            valuesByCode.put(value.getCode(), value);
        }
    }

    private ReconnectAdvice(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
