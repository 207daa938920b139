/*
 * STUN response built from a transaction id, typed as a success or error response by the isSuccess
 * flag.
 */
package app.core;

import fm.icelink.STUNMessageType;

public class StunResponseMessage extends BaseStunMessage
{
	public StunResponseMessage(byte[] transactionId, boolean isSuccess)
	{
		super(isSuccess ? STUNMessageType.SuccessResponse : STUNMessageType.ErrorResponse,
				transactionId);
	}
}
