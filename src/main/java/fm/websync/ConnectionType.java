/*
 * Enumerates connection transport types, each with a fixed integer code, and fills a static map
 * from code to constant when the class loads.
 */
package fm.websync;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum ConnectionType {
    WebSocket(1),
    LongPolling(2),
    CallbackPolling(3),
    IFrame(4),
    Flash(5),
    Unknown(99);

    private final int value; 
    
    // Lookup table from the numeric value to the enum constant.
    private static final Map<Integer, ConnectionType> byValue = new HashMap<Integer, ConnectionType>(); 
    static { 
        // Static initializers run after all constants exist, so the six distinct codes each get
        // one map entry.
        for (ConnectionType enumValue : EnumSet.allOf(ConnectionType.class)) 
            byValue.put(enumValue.getValue(), enumValue); 
    } 

    private ConnectionType(int value) { 
        this.value = value; 
    } 
    
    public int getValue() { 
        return value; 
    } 
}
