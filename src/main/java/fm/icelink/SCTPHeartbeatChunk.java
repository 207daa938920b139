/*
 * Models a heartbeat chunk that carries a heartbeat info parameter and is marked as not bundleable
 * with DATA or SACK chunks. Both getBytes and parseBytes return null, so instances come only from
 * the constructor.
 */
package fm.icelink;

import app.core.ByteConstants;

	class SCTPHeartbeatChunk extends SCTPControlChunk
	{
		@Override
		public byte[] getBytes()
		{
			return null;
		}
		
		public SCTPTLVParameter getHeartbeatInfo()
		{
			return _heartbeatInfo;
		}
		private SCTPTLVParameter _heartbeatInfo;
		
		public static SCTPShutdownChunk parseBytes(byte[] bytes)
		{
			return null;
		}
		
		public SCTPHeartbeatChunk(SCTPTLVParameter heartbeatInfo)
		{
			_chunkType = ByteConstants.getValue4();
			setHeartbeatInfo(heartbeatInfo);
			super.setCanBundleWithDataAndSACKChunks(false);
		}
		
		public void setHeartbeatInfo(SCTPTLVParameter value)
		{
			_heartbeatInfo = value;
		}
	}
