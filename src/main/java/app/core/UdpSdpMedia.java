/*
 * SDP media whose protocol is always the fixed string "udp", with media type, port and format
 * supplied by the caller.
 */
package app.core;

import fm.icelink.SDPMedia;

public class UdpSdpMedia extends SDPMedia
{
	public static String getProtocol()
	{
		return "udp";
	}

    public UdpSdpMedia(String mediaType, int port, String format) throws Exception
	{
		super(mediaType, port, UdpSdpMedia.getProtocol(), format);
	}
}
