/*
 * Copies one key/value pair into close args through the library serializer, discarding any
 * exception so the pair is skipped.
 */
package app.core;

import fm.icelink.CloseArgs;
import fm.icelink.Serializer;

public final class CloseArgsDeserializer extends CallbackBase<CloseArgs> { 
	@Override
 	public void onDeserialized(CloseArgs closeArgs, String key, String value) {
		try {
			Serializer.deserializeCloseArgsCallback(closeArgs, key, value);
		}
		catch (Exception ex) {
		}
 	} 	
}
