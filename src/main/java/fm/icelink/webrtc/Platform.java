/*
 * Decides once, when the class loads, whether the runtime counts as Android, by probing for a
 * desktop-only AWT class; any runtime lacking it is treated as Android. Also lists every system
 * property as sorted "key: value" lines.
 */
package fm.icelink.webrtc;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

public class Platform
{
	private static boolean _isAndroid = false;
	
	public static boolean isAndroid()
	{
		return _isAndroid;
	}
	
	static
	{
		try
		{
			// Make sure a class that is only available on the desktop version exists.
			// This should throw on Dalvik.
			Class.forName("java.awt.image.BufferedImage");
		}
		catch (ClassNotFoundException ex)
		{
			_isAndroid = true;
		}
	}
	
	public static String getProperties()
	{
		StringBuilder builder = new StringBuilder();
		
		Properties properties = System.getProperties();
		
		List sortedKeys = new ArrayList();
		
		for(Object key : properties.stringPropertyNames())
		{
			sortedKeys.add(key);
		}
		
		Collections.sort(sortedKeys);
		
		for(Object key : sortedKeys)
		{
			// %n appends the platform line separator, so each property ends its own line,
			// including the last.
			builder.append(String.format("%s: %s%n", key, properties.getProperty((String)key)));
		}
		
		return builder.toString();
	}
}
