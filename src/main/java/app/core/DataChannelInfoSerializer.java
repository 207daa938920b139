/*
 * Writes DataChannelInfo into a string map through the webrtc Serializer callback, and drops any
 * exception silently, so failures go unseen.
 */
package app.core;

import fm.icelink.webrtc.DataChannelInfo;
import fm.icelink.webrtc.Serializer;

import java.util.HashMap;

final public class DataChannelInfoSerializer extends SerializeCallback<DataChannelInfo>{

	@Override
    public void serialize(DataChannelInfo arg, HashMap<String, String> hash) {
		try
		{
			Serializer.serializeDataChannelInfoCallback(arg, hash);
		}
		catch (Exception ex)
		{
			return;
		}
    }

}
