package app.core;

/**
 * SDP setup attribute values: active opens the DTLS connection, passive waits, actpass lets the
 * peer choose.
 */
public abstract class DtlsSetupValues
{
	/**  
	*  Gets the active setup value.
	*  @return The active setup value.
	*/
	public static String getActive()
	{
		return "active";
	}

	/**  
	*  Gets the actpass setup value.
	*  @return The actpass setup value.
	*/
	public static String getActPass()
	{
		return "actpass";
	}

	/**  
	*  Gets the passive setup value.
	*  @return The passive setup value.
	*/
	public static String getPassive()
	{
		return "passive";
	}
}
