/*
 * Holds fixed fallback values: a constant peer id token and "localhost" as the host, each returned
 * by a static getter.
 */
package app.core;

public class Defaults {
		
	private static ParsedToken defaultPeerId = new ParsedToken("11111111-1111-1111-1111-111111111111");
    private static String defaultHost = "localhost";  
	
	
	public static ParsedToken getDefaultPeerId()
	{
		return defaultPeerId;
	}
	
	public static String getDefaultHost()
	{
		return defaultHost;
	}
}
