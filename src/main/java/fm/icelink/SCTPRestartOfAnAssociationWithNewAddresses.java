/*
 * Models the SCTP restart of an association with new addresses error cause with cause code 11. It
 * carries a list of TLV parameters. Serialization writes the cause code and each parameter's bytes
 * in order, then inserts the total length at offset 2. Parsing walks the TLV parameters from
 * offset 4 until it reaches the declared length.
 */
package fm.icelink;

import fm.ByteCollection;

import java.util.ArrayList;

import app.core.ArrayUtil;
import app.core.ByteUtils;

class SCTPRestartOfAnAssociationWithNewAddresses
	extends SCTPErrorCause {

	private SCTPTLVParameter[] _addresses;

	public SCTPTLVParameter[] getAddresses() {
		return _addresses;
	}

	// <summary>
	// Get the bytes.
	// </summary>
	@Override
	public byte[] getBytes() {
		return getBytes(this);
	}

	// <summary>
	// Get the bytes.
	// </summary>
	public static byte[] getBytes(final SCTPRestartOfAnAssociationWithNewAddresses sctpRestartOfAnAssociationWithNewAddresses) {
		ByteCollection fullBytes = new ByteCollection();

		fullBytes.addRange(ByteUtils.intToShortNativeBytes(sctpRestartOfAnAssociationWithNewAddresses._causeCode));

		for (int i = 0; i < ArrayUtil.lengthOf(sctpRestartOfAnAssociationWithNewAddresses.getAddresses()); i++) {
			fullBytes.addRange(sctpRestartOfAnAssociationWithNewAddresses.getAddresses()[i].getBytes());
		}

		// Update the length to reflect the
		// actual lengths of the variable parameters.
		fullBytes.insertRange(2, ByteUtils.intToShortNativeBytes(fullBytes.getCount() + 2));

		// The length is count + 2 because the two length bytes were inserted after measuring; a
		// single 8-byte parameter gives 2 + 8 + 2 = 12.
		return (fullBytes.toArray());
	}

	public static SCTPRestartOfAnAssociationWithNewAddresses parseBytes(final byte[] bytes) {
		try {

			int length = ByteUtils.nativeBytesToUnsignedShort(bytes, 2);

			// Parse the addresses.
			// Initial value.
			int index = 4;

			ArrayList<SCTPTLVParameter> addresses = new ArrayList<SCTPTLVParameter>();

			while (index < length) {
				// Try to parse the parameter.
				SCTPTLVParameter sctpParameter = SCTPTLVParameter.parseBytes(bytes, index);

				// A null parameter makes getBytes throw, and the catch returns null. Otherwise
				// index moves by the re-encoded size, so each parameter must encode to exactly the
				// bytes it took up.
				index += ArrayUtil.lengthOf(sctpParameter.getBytes());
				addresses.add(sctpParameter);
			}

			SCTPRestartOfAnAssociationWithNewAddresses sctpErrorPayload = new SCTPRestartOfAnAssociationWithNewAddresses(
				addresses.toArray(new SCTPTLVParameter[0]));

			return (sctpErrorPayload);
		} catch (java.lang.Exception ex) {
			return null;
		}
	}

	public SCTPRestartOfAnAssociationWithNewAddresses(final SCTPTLVParameter[] addresses) {
		// Cause code 11 is written first by getBytes.
		_causeCode = 11;
		setAddresses(addresses);
	}

	public void setAddresses(final SCTPTLVParameter[] addresses) {
		_addresses = addresses;
	}

}
