/*
 * Three channel modes, each with a fixed integer code (None 1, Single 2, Double 3), plus a static
 * map from code back to constant.
 */
package app.core;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

enum ChannelMode {
    None(1),
    Single(2),
    Double(3);

    /**
     * Keyed by getValue(), so 2 maps to Single; the static block below fills it once from
     * EnumSet.allOf.
     */
    private static final Map<Integer, ChannelMode> BY_VALUE = new HashMap();
    static
    {
        for (ChannelMode enumValue : EnumSet.allOf(ChannelMode.class))
            BY_VALUE.put(enumValue.getValue(), enumValue);
    }

    private final int value;
    ChannelMode(int value)
    {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }
}
