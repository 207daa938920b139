/*
 * Noise suppression levels, each with an integer code, plus a lookup map from code to level built
 * when the class loads.
 */
package app.core;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum NoiseSuppressionLevel 
{
    Aggressive(1),
    Intelligent(2),
    None(3),
    /**
     * Default reuses Intelligent's code, which is 2.
     */
    Default(Intelligent.getCode());
    
    private final int code;

    public int getCode()
    {
        return code;
    }

    private NoiseSuppressionLevel(int code)
    {
        this.code = code;
    }

    private static final Map<Integer, NoiseSuppressionLevel> valuesByCode = new HashMap<Integer, NoiseSuppressionLevel>();

    static
    {
        for (NoiseSuppressionLevel x : EnumSet.allOf(NoiseSuppressionLevel.class)) {
        	// EnumSet iterates in declaration order, so Default is put after Intelligent and code
        	// 2 maps to Default.
        	valuesByCode.put(x.getCode(), x);
        }
    }
}
