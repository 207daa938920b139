/*
 * Decodes one SCTP error cause from a byte buffer. parseBytes copies the bytes from the given
 * offset, reads the 16-bit cause code at their start and hands the copy to the parser for that
 * code. Each concrete cause supplies its own getBytes. SCTPErrorChunk relies on the length of that
 * output to step to the next cause.
 */
package fm.icelink;

import app.core.ArrayUtil;
import app.core.ByteUtils;
import app.core.SctpCauseCode10;
import app.core.SctpCauseCode7;
import app.core.SctpDefaultErrorCause;

	public abstract class SCTPErrorCause
	{
		public int getCauseCode()
		{
			return _causeCode;
		}
		public int _causeCode;
		
		public abstract byte[] getBytes();
		
		public static SCTPErrorCause parseBytes(byte[] bytes, int index)
		{
			byte[] tlvParameterBytes;
			int causeCode;
			try
			{
				// The copy runs to the end of the buffer, not just to the end of this cause, so
				// each code-specific parser must honour its own length field. An offset past the
				// end makes the size negative, which lands in the catch and returns null.
				int errorCauseLength = ArrayUtil.lengthOf(bytes) - index;
				
				tlvParameterBytes = new byte[errorCauseLength];
				
				for (int i = 0; i < ArrayUtil.lengthOf(tlvParameterBytes); i++)
				{
					tlvParameterBytes[i] = bytes[index + i];
				}
				
				causeCode = ByteUtils.nativeBytesToUnsignedShort(tlvParameterBytes, 0);
			}
			catch (Exception e)
			{
				return null;
			}
				
			// Codes 1 through 13 each map to a parser, and any other code returns null.
			if (causeCode == 1)
			{
				return SCTPInvalidStreamIdentifier.parseBytes(tlvParameterBytes);
			}
			else if (causeCode == 2)
			{
				return SCTPMissingMandatoryParameter.parseBytes(tlvParameterBytes);
			}
			else if (causeCode == 3)
			{
				return SCTPStaleCookieError.parseBytes(tlvParameterBytes);
			}
			else if (causeCode == 4)
			{
				return SctpDefaultErrorCause.decode(tlvParameterBytes);
			}
			else if (causeCode == 5)
			{
				return SCTPUnresolvableAddress.parseBytes(tlvParameterBytes);
			}
			else if (causeCode == 6)
			{
				return SCTPUnrecognizedChunkType.parseBytes(tlvParameterBytes);
			}
			else if (causeCode == 7)
			{
				return SctpCauseCode7.fromBytes(tlvParameterBytes);
			}
			else if (causeCode == 8)
			{
				return SCTPUnrecognizedParameters.parseBytes(tlvParameterBytes);
			}
			else if (causeCode == 9)
			{
				return SCTPNoUserData.parseBytes(tlvParameterBytes);
			}
			else if (causeCode == 10)
			{
				return SctpCauseCode10.fromBytes(tlvParameterBytes);
			}
			else if (causeCode == 11)
			{
				return SCTPRestartOfAnAssociationWithNewAddresses.parseBytes(tlvParameterBytes);
			}
			else if (causeCode == 12)
			{
				return SCTPUserInitiatedAbort.parseBytes(tlvParameterBytes);
			}
			else if (causeCode == 13)
			{
				return SCTPProtocolViolation.parseBytes(tlvParameterBytes);
			}
			else
			{
				return null;
			}
		}
	}
