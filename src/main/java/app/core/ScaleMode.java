/*
 * Scaling modes for fitting a source frame into a destination, each with an integer value and a
 * reverse lookup. computeBounds returns a rectangle in source coordinates, chosen by the mode.
 */
package app.core;

import android.graphics.Rect;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum ScaleMode
{
    Contain(1),
    Cover(2),
    Stretch(3);
    
    private final int value;

    public int getValue()
    {
        return value;
    }

    private ScaleMode(int val)
    {
        value = val;
    }

    private static final Map<Integer, ScaleMode> valueMap = new HashMap<Integer, ScaleMode>();

    static
    {
        for (ScaleMode x : EnumSet.allOf(ScaleMode.class)) {
            valueMap.put(x.getValue(), x);
        }
    }

    public static ScaleMode fromValue(int val)
    {
        // Returns null for a value that has no mode.
        return valueMap.get(val);
    }
    
	public static Rect computeBounds(ScaleMode fit, int sourceWidth, int sourceHeight, int destWidth, int destHeight)
	{
		// Any zero size gives an empty rectangle. For example, source 640x480 with destination
		// width 0 gives x 320 and width 0, so the result is Rect(320,0,320,480).
		if ((sourceWidth == 0 || destWidth == 0) || (sourceHeight == 0 || destHeight == 0))
		{
			int x = 0, y = 0, width = 0, height = 0;

			if (sourceWidth == 0 || destWidth == 0)
			{
				x = sourceWidth / 2;
			}
			else
			{
				width = sourceWidth;
			}

			if (sourceHeight == 0 || destHeight == 0)
			{
				y = sourceHeight / 2;
			}
			else
			{
				height = sourceHeight;
			}

			return new Rect(x, y, x + width, y + height);
		}
		else if (fit == Contain)
		{
			// For example, Contain with source 640x480 (ratio 1.33) and destination 320x320 (ratio
			// 1) gives width 480 and x 80. The result is Rect(80,0,560,480), a centred region with
			// the destination's aspect ratio.
			float sar = (float)sourceWidth / (float)sourceHeight;
			float dar = (float)destWidth / (float)destHeight;

			int x = 0, y = 0, width = sourceWidth, height = sourceHeight;

			if (sar > dar)
			{
				width = (int)(sourceHeight * dar);
				x = (sourceWidth - width) / 2;
			}
			else if (sar < dar)
			{
				// Height is rescaled from the source width so the region keeps the destination's
				// ratio, and y centres it vertically.
				height = (int)(sourceWidth / dar);
				y = (sourceHeight - height) / 2;
			}

			return new Rect(x, y, x + width, y + height);
		}
		else if (fit == Cover)
		{
			float sar = (float)sourceWidth / (float)sourceHeight;
			float dar = (float)destWidth / (float)destHeight;

			int x = 0, y = 0, width = sourceWidth, height = sourceHeight;

			// For example, Cover with source 480x480 and destination 640x320 (ratio 2) gives width
			// 960 and x -240. The result is Rect(-240,0,720,480), which extends past the source
			// edges.
			if (sar < dar)
			{
				width = (int)(sourceHeight * dar);
				x = (sourceWidth - width) / 2;
			}
			else if (sar > dar)
			{
				height = (int)(sourceWidth / dar);
				y = (sourceHeight - height) / 2;
			}

			return new Rect(x, y, x + width, y + height);
		}
		else // Stretch
		{
			// Uses the whole source regardless of the aspect ratios.
			return new Rect(0, 0, sourceWidth, sourceHeight);
		}
	}
}
