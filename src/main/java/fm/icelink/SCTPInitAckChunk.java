/*
 * Builds and parses an SCTP INIT ACK chunk: a fixed 20-byte header (type, flags, length, initiate
 * tag, a_rwnd, OS, MIS, ITSN) followed by TLV parameters. The parameters are a state cookie, any
 * number of IPv4 addresses, an optional unrecognized parameter and an optional host name address.
 * getBytes writes the header, then the cookie, addresses, unrecognized parameter and host name in
 * that order, and inserts the length before padding. parseBytes reads the header, creates the
 * chunk with all parameters null, then routes each TLV by type into the matching setter, accepting
 * them in any order.
 */
package fm.icelink;

import fm.ByteCollection;

import app.core.ArrayUtil;
import app.core.ByteConstants;
import app.core.ByteUtils;
import app.core.ProtocolUtil;

	class SCTPInitAckChunk extends SCTPControlChunk
	{
		public long getA_RWND()
		{
			return _a_rwnd;
		}
		private long _a_rwnd;
		
		@Override
		public byte[] getBytes()
		{
			return getBytes(this);
		}
		
		public static byte[] getBytes(SCTPInitAckChunk value)
		{
			ByteCollection result = new ByteCollection();
			
			result.add((byte)value.getType());
			
			// The flags byte is always zero. The length is spliced in once all fields are known.
			result.add((byte)0);
			
			result.addRange(ByteUtils.longToIntNativeBytes(value.getInitiateTag()));
			result.addRange(ByteUtils.longToIntNativeBytes(value.getA_RWND()));
			result.addRange(ByteUtils.intToShortNativeBytes(value.getOS()));
			result.addRange(ByteUtils.intToShortNativeBytes(value.getMIS()));
			result.addRange(ByteUtils.longToIntNativeBytes(value.getITSN()));
			// The state cookie has no null check, so it must be set before serializing.
			result.addRange(value.getStateCookieChunk().getBytes());
			if (value.getIPv4Addresses() != null)
			{
				for (int i = 0; i < ArrayUtil.lengthOf(value.getIPv4Addresses()); i++)
				{
					result.addRange(value.getIPv4Addresses()[i].getBytes());
				}
			}
			if (value.getUnrecognizedParameter() != null)
			{
				result.addRange(value.getUnrecognizedParameter().getBytes());
			}
			if (value.getHostNameAddress() != null)
			{
				result.addRange(value.getHostNameAddress().getBytes());
			}
			
			// length field at offset 2
			result.insertRange(2, ByteUtils.intToShortNativeBytes(result.getCount() + 2));
			
			ProtocolUtil.padToWord(result);
			
			return result.toArray();
		}
		
		public SCTPHostNameAddressChunkParameter getHostNameAddress()
		{
			return _hostNameAddress;
		}
		private SCTPHostNameAddressChunkParameter _hostNameAddress;
		
		public long getInitiateTag()
		{
			return _initiateTag;
		}
		private long _initiateTag;
		
		public SCTPIPv4ChunkParameter[] getIPv4Addresses()
		{
			return _ipv4Addresses;
		}
		private SCTPIPv4ChunkParameter[] _ipv4Addresses;
		
		public long getITSN()
		{
			return _itsn;
		}
		private long _itsn;
		
		public int getMIS()
		{
			return _mis;
		}
		private int _mis;
		
		public int getOS()
		{
			return _os;
		}
		private int _os;
		
		public SCTPStateCookieChunkParameter getStateCookieChunk()
		{
			return _stateCookieChunk;
		}
		private SCTPStateCookieChunkParameter _stateCookieChunk;
		
		public SCTPUnrecognizedParameterChunkParameter getUnrecognizedParameter()
		{
			return _unrecognizedParameter;
		}
		private SCTPUnrecognizedParameterChunkParameter _unrecognizedParameter;
		
		public static SCTPInitAckChunk parseBytes(byte[] bytes)
		{
			try
			{
				int length = ByteUtils.nativeBytesToUnsignedShort(bytes, 2);
				
				// The fixed fields sit at offsets 4, 8, 12, 14 and 16, which puts the first
				// parameter at 20.
				long initiateTag = ByteUtils.nativeBytesToLongFromInt(bytes, 4);
				long a_rwnd = ByteUtils.nativeBytesToLongFromInt(bytes, 8);
				int os = ByteUtils.nativeBytesToUnsignedShort(bytes, 12);
				int mis = ByteUtils.nativeBytesToUnsignedShort(bytes, 14);
				long itsn = ByteUtils.nativeBytesToLongFromInt(bytes, 16);
				
				SCTPInitAckChunk returnValue = new SCTPInitAckChunk(initiateTag, a_rwnd, os, mis, itsn, null, null, null, null);
				
				// variable-length parameters start after the fixed header
				int index = 20;
				
				// Parameters are read only up to the declared length, so bytes beyond it are
				// ignored.
				while (index < length)
				{
					SCTPTLVParameter chunkParameter = SCTPTLVParameter.parseBytes(bytes, index);
					
					if (chunkParameter != null)
					{
						byte[] chunkParameterBytes = chunkParameter.getBytes();
						
						// The offset advances by each parameter's re-serialized size, which must
						// equal the bytes it occupied for later parameters to line up. A parameter
						// that fails to parse rejects the whole chunk.
						index += ArrayUtil.lengthOf(chunkParameterBytes);
					}
					else
					{
						return null;
					}
					
					// Type 7 is parsed again as a cookie rather than cast, unlike the other types.
					if (chunkParameter.getType() == 7)
					{
						// The cookie is parsed from the start of this parameter, the index
						// before it was advanced.
						SCTPStateCookieChunkParameter stateCookieParameter = SCTPStateCookieChunkParameter.parseBytes(bytes, index - ArrayUtil.lengthOf(chunkParameter.getBytes()));
						
						returnValue.setStateCookieChunk(stateCookieParameter);
					}
					else
					{
						if (chunkParameter.getType() == 5)
						{
							// Each address parameter grows the array by one and copies the earlier
							// entries. For example, two type 5 parameters yield arrays of length 1
							// and then 2, in wire order.
							SCTPIPv4ChunkParameter[] ipv4Addresses = new SCTPIPv4ChunkParameter[1];
							if (returnValue.getIPv4Addresses() != null)
							{
								ipv4Addresses = new SCTPIPv4ChunkParameter[ArrayUtil.lengthOf(returnValue.getIPv4Addresses()) + 1];
								for (int i = 0; i < ArrayUtil.lengthOf(returnValue.getIPv4Addresses()); i++)
								{
									ipv4Addresses[i] = returnValue.getIPv4Addresses()[i];
								}
							}
							ipv4Addresses[ArrayUtil.lengthOf(ipv4Addresses) - 1] = (SCTPIPv4ChunkParameter)(SCTPIPv4ChunkParameter)chunkParameter;
							returnValue.setIPv4Addresses(ipv4Addresses);
						}
						else
						{
							if (chunkParameter.getType() == 8)
							{
								returnValue.setUnrecognizedParameter((SCTPUnrecognizedParameterChunkParameter)(SCTPUnrecognizedParameterChunkParameter)chunkParameter);
							}
							else
							{
								if (chunkParameter.getType() == 11)
								{
									returnValue.setHostNameAddress((SCTPHostNameAddressChunkParameter)(SCTPHostNameAddressChunkParameter)chunkParameter);
								}
								else
								{
									// Any type other than 5, 7, 8 or 11 makes the whole parse
									// return null.
									return null;
								}
							}
						}
					}
				}
				
				return returnValue;
			}
			catch (Exception e)
			{
				// Exceptions, such as reading past the end of a buffer shorter than the declared
				// fields, also return null.
				return null;
			}
		}
		
		public SCTPInitAckChunk(long initiateTag, long a_rwnd, int os, int mis, long itsn, SCTPStateCookieChunkParameter stateCookieChunk, SCTPIPv4ChunkParameter[] iPv4Addresses, SCTPHostNameAddressChunkParameter hostNameAddress, SCTPUnrecognizedParameterChunkParameter unrecognizedParameter)
		{
			// The chunk is marked as not bundleable with DATA or SACK chunks. Every parameter is
			// stored as given, so the optional ones may be null.
			super.setCanBundleWithDataAndSACKChunks(false);
			
			_chunkType = ByteConstants.getValue2();
			
			setInitiateTag(initiateTag);
			setA_RWND(a_rwnd);
			setOS(os);
			setMIS(mis);
			setITSN(itsn);
			
			setStateCookieChunk(stateCookieChunk);
			setIPv4Addresses(iPv4Addresses);
			setHostNameAddress(hostNameAddress);
			setUnrecognizedParameter(unrecognizedParameter);
		}
		
		public void setA_RWND(long value)
		{
			_a_rwnd = value;
		}
		
		public void setHostNameAddress(SCTPHostNameAddressChunkParameter value)
		{
			_hostNameAddress = value;
		}
		
		public void setInitiateTag(long value)
		{
			_initiateTag = value;
		}
		
		public void setIPv4Addresses(SCTPIPv4ChunkParameter[] value)
		{
			_ipv4Addresses = value;
		}
		
		public void setITSN(long value)
		{
			_itsn = value;
		}
		
		public void setMIS(int value)
		{
			_mis = value;
		}
		
		public void setOS(int value)
		{
			_os = value;
		}
		
		public void setStateCookieChunk(SCTPStateCookieChunkParameter value)
		{
			_stateCookieChunk = value;
		}
		
		public void setUnrecognizedParameter(SCTPUnrecognizedParameterChunkParameter value)
		{
			_unrecognizedParameter = value;
		}
	}
