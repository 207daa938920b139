/*
 * Models an SCTP INIT chunk and converts it to and from bytes. Serialization writes the fixed
 * header fields, then each optional parameter in a set order, then a padding parameter, and last
 * inserts the total length at offset 2. Parsing reads the fixed fields at their offsets and walks
 * the parameter area one TLV at a time. It keeps the parameters it recognizes, skips padding, and
 * rejects the whole chunk on any other parameter or failure. The constructor routes every field
 * through its setter and marks the chunk as one that cannot be bundled.
 */
package fm.icelink;

import fm.ByteCollection;

import app.core.ArrayUtil;
import app.core.ByteUtils;
import app.core.ByteConstants;

class SCTPInitChunk
	extends SCTPControlChunk {

	private long _a_rwnd;
	private SCTPHostNameAddressChunkParameter _hostNameAddress;
	private long _initiateTag;
	/**
	 * Null when no IPv4 address parameters are present; parsing grows this array by one element
	 * for each IPv4 parameter, in arrival order.
	 */
	private SCTPIPv4ChunkParameter[] _ipv4Addresses;
	private long _itsn;
	private int _mis;
	private int _os;
	private SCTPCookiePreservativeChunkParameter _suggestedCookieLifeSpanIncrement;
	private SCTPSupportedAddressTypesChunkParameter _supportedAddressTypes;

	public long getA_RWND() {
		return _a_rwnd;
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
	public static byte[] getBytes(final SCTPInitChunk sctpInitChunk) {
		// Before the length is inserted, the fixed part is 18 bytes: the type, a zero flags byte,
		// the 4-byte initiate tag, the 4-byte a_rwnd, the two 2-byte stream counts and the 4-byte
		// ITSN.
		ByteCollection fullBytes = new ByteCollection();

		fullBytes.add((byte) sctpInitChunk.getType());
		fullBytes.add((byte) 0);
		fullBytes.addRange(ByteUtils.longToIntNativeBytes(sctpInitChunk.getInitiateTag()));
		fullBytes.addRange(ByteUtils.longToIntNativeBytes(sctpInitChunk.getA_RWND()));
		fullBytes.addRange(ByteUtils.intToShortNativeBytes(sctpInitChunk.getOS()));
		fullBytes.addRange(ByteUtils.intToShortNativeBytes(sctpInitChunk.getMIS()));
		fullBytes.addRange(ByteUtils.longToIntNativeBytes(sctpInitChunk.getITSN()));

		// Null parameters are left out; the ones present are written in this order: IPv4
		// addresses, cookie preservative, host name, supported address types.
		if (sctpInitChunk.getIPv4Addresses() != null) {
			for (int i = 0; i < ArrayUtil.lengthOf(sctpInitChunk.getIPv4Addresses()); i++) {
				fullBytes.addRange(sctpInitChunk.getIPv4Addresses()[i].getBytes());
			}
		}

		if (sctpInitChunk.getSuggestedCookieLifeSpanIncrement() != null) {
			fullBytes.addRange(sctpInitChunk.getSuggestedCookieLifeSpanIncrement().getBytes());
		}

		if (sctpInitChunk.getHostNameAddress() != null) {
			fullBytes.addRange(sctpInitChunk.getHostNameAddress().getBytes());
		}

		if (sctpInitChunk.getSupportedAddressTypes() != null) {
			fullBytes.addRange(sctpInitChunk.getSupportedAddressTypes().getBytes());
		}

		// The collection does not yet hold the 2-byte length, hence the +2. With no optional
		// parameters it holds 18 bytes, so i = (18 + 2 + 3) % 16 = 7 and paddingNeeded = 16 - 7 =
		// 9.
		int i = ((fullBytes.getCount() + 2) + 3) % 16;
		int paddingNeeded;
		if (i == 0) {
			paddingNeeded = 0;
		} else {
			paddingNeeded = 16 - i;
		}

		if (paddingNeeded > 0) {
			fullBytes.addRange(new SCTPPADChunkParameter(paddingNeeded).getBytes());
		}

		// Update the length to reflect the
		// actual lengths of the variable parameters.
		fullBytes.insertRange(2, ByteUtils.intToShortNativeBytes(fullBytes.getCount() + 2));

		// The length inserted at offset 2 is count + 2 because the two length bytes were not yet
		// in the collection when it was measured.
		return (fullBytes.toArray());
	}

	public SCTPHostNameAddressChunkParameter getHostNameAddress() {
		return _hostNameAddress;
	}

	public long getInitiateTag() {
		return _initiateTag;
	}

	public SCTPIPv4ChunkParameter[] getIPv4Addresses() {
		return _ipv4Addresses;
	}

	public long getITSN() {
		return _itsn;
	}

	public int getMIS() {
		return _mis;
	}

	public int getOS() {
		return _os;
	}

	public SCTPCookiePreservativeChunkParameter getSuggestedCookieLifeSpanIncrement() {
		return _suggestedCookieLifeSpanIncrement;
	}

	public SCTPSupportedAddressTypesChunkParameter getSupportedAddressTypes() {
		return _supportedAddressTypes;
	}

	// <summary>
	// Parse the INIT message.
	// </summary>
	public static SCTPInitChunk parseBytes(final byte[] bytes) {
		try {
			// These offsets mirror the layout that getBytes writes, and the length read here
			// bounds the parameter loop below.
			int length = ByteUtils.nativeBytesToUnsignedShort(bytes, 2);
			long initiateTag = ByteUtils.nativeBytesToLongFromInt(bytes, 4);
			long a_rwnd = ByteUtils.nativeBytesToLongFromInt(bytes, 8);
			int os = ByteUtils.nativeBytesToUnsignedShort(bytes, 12);
			int mis = ByteUtils.nativeBytesToUnsignedShort(bytes, 14);
			long itsn = ByteUtils.nativeBytesToLongFromInt(bytes, 16);

			SCTPInitChunk initChunk = new SCTPInitChunk(
				initiateTag,
				a_rwnd,
				os,
				mis,
				itsn,
				null,
				null,
				null,
				null);

			// Parse the address dynamically.
			// Initial value.
			int index = 20;

			// index advances by the re-encoded size of each parameter, so every parameter's
			// getBytes must yield exactly as many bytes as it took up in the input, or the next
			// read starts at the wrong offset.
			while (index < length) {
				// Try to parse the parameter.
				SCTPTLVParameter sctpParameter = SCTPTLVParameter.parseBytes(bytes, index);

				// If failed, return null.
				if (sctpParameter == null) {
					// One unreadable parameter rejects the whole INIT chunk, not just that
					// parameter.
					return null;
				}

				// 32773 is the type SCTPPADChunkParameter writes; the parameter is dropped, but
				// the index still moves past it.
				if (sctpParameter.getType() == 32773) {
					// Padding parameters are skipped.
				}

				else if (sctpParameter.getType() == 5) {
					SCTPIPv4ChunkParameter[] ipv4Parameters;

					if (initChunk.getIPv4Addresses() != null) {
						// The array is copied into a new one that is one element longer, so the
						// existing addresses keep their order and the new one goes last.
						ipv4Parameters = new SCTPIPv4ChunkParameter[ArrayUtil.lengthOf(initChunk.getIPv4Addresses()) + 1];

						for (int i = 0; i < ArrayUtil.lengthOf(initChunk.getIPv4Addresses()); i++) {
							ipv4Parameters[i] = initChunk.getIPv4Addresses()[i];
						}
					} else {
						ipv4Parameters = new SCTPIPv4ChunkParameter[1];
					}

					ipv4Parameters[ArrayUtil.lengthOf(ipv4Parameters) - 1] = (SCTPIPv4ChunkParameter) sctpParameter;
					initChunk.setIPv4Addresses(ipv4Parameters);
				}

				else if (sctpParameter.getType() == 9) {
					initChunk.setSuggestedCookieLifeSpanIncrement(
						(SCTPCookiePreservativeChunkParameter) sctpParameter);
				}

				else if (sctpParameter.getType() == 11) {
					initChunk.setHostNameAddress(
						(SCTPHostNameAddressChunkParameter) sctpParameter);
				}

				else if (sctpParameter.getType() == 12) {
					initChunk.setSupportedAddressTypes(
						(SCTPSupportedAddressTypesChunkParameter) sctpParameter);
				}
				// Handle other parameters.
				else {
					// Any parameter type not handled above makes the chunk unparseable.
					return null;
				}

				index += ArrayUtil.lengthOf(sctpParameter.getBytes());
			}

			return (initChunk);
		} catch (java.lang.Exception ex) {
			// Any exception raised while reading, such as an offset beyond the buffer or a failed
			// cast, becomes a null result.
			return null;
		}
	}

	// <summary>
	// Create an INIT message.
	// </summary>
	public SCTPInitChunk(
		final long initiateTag,
		final long a_rwnd,
		final int os,
		final int mis,
		final long itsn,
		final SCTPIPv4ChunkParameter[] ipv4Addresses,
		final SCTPCookiePreservativeChunkParameter suggestedCookieLifeSpanIncrement,
		final SCTPHostNameAddressChunkParameter hostNameAddress,
		final SCTPSupportedAddressTypesChunkParameter supportedAddressTypes) {
		// INIT chunks are marked as not bundleable with DATA and SACK chunks.
		super.setCanBundleWithDataAndSACKChunks(false);
		// The chunk type comes from ByteConstants, and getBytes writes it as the first byte.
		_chunkType = ByteConstants.getValue1();
		setInitiateTag(initiateTag);
		setA_RWND(a_rwnd);
		setOS(os);
		setMIS(mis);
		setITSN(itsn);
		setIPv4Addresses(ipv4Addresses);
		setSuggestedCookieLifeSpanIncrement(suggestedCookieLifeSpanIncrement);
		setHostNameAddress(hostNameAddress);
		setSupportedAddressTypes(supportedAddressTypes);
	}

	public void setA_RWND(final long a_rwnd) {
		_a_rwnd = a_rwnd;
	}

	public void setHostNameAddress(final SCTPHostNameAddressChunkParameter hostNameAddress) {
		_hostNameAddress = hostNameAddress;
	}

	public void setInitiateTag(final long initiateTag) {
		_initiateTag = initiateTag;
	}

	public void setIPv4Addresses(final SCTPIPv4ChunkParameter[] ipv4Addresses) {
		_ipv4Addresses = ipv4Addresses;
	}

	public void setITSN(final long itsn) {
		_itsn = itsn;
	}

	public void setMIS(final int mis) {
		_mis = mis;
	}

	public void setOS(final int os) {
		_os = os;
	}

	public void setSuggestedCookieLifeSpanIncrement(final SCTPCookiePreservativeChunkParameter suggestedCookieLifeSpanIncrement) {
		_suggestedCookieLifeSpanIncrement = suggestedCookieLifeSpanIncrement;
	}

	public void setSupportedAddressTypes(final SCTPSupportedAddressTypesChunkParameter supportedAddressTypes) {
		_supportedAddressTypes = supportedAddressTypes;
	}

}
