package app.core;

import fm.icelink.SDPMedia;

public class DtlsSctpMedia extends SDPMedia
{
	/**  
	*  Gets the SDP protocol name.
	*  @return The SDP protocol name.
	*/
	public static String protocolName()
	{
		return "DTLS/SCTP";
	}

	/**  
	*  Constructor.
	*  @param mediaType The type of media the line describes.
	*  @param port The port on which media will be received.
	*  @param protocol The protocol with which media will be represented.
	*  @param associationUsage The association usage; must not be null.
	*/
	public DtlsSctpMedia(String mediaType, int port, String protocol, String associationUsage) throws Exception
	{
		// Java requires the super call first, so a null associationUsage throws only after the
		// base line is built, before the format description is set.
		super(mediaType, port, protocol);

		if (associationUsage == null)
		{
			throw new Exception("associationUsage cannot be null.");
		}

		super.setFormatDescription(associationUsage);
	}
}
