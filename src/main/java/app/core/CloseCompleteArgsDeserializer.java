/*
 * Copies one key/value pair into close-complete args through the library serializer; exceptions
 * are caught and dropped, so a bad pair is skipped silently.
 */
package app.core;

import fm.icelink.CloseCompleteArgs;
import fm.icelink.Serializer;

public final class CloseCompleteArgsDeserializer extends CallbackBase<CloseCompleteArgs> { 
	@Override
 	public void onDeserialized(CloseCompleteArgs closeCompleteArgs, String key, String value) {
		try {
			Serializer.deserializeCloseCompleteArgsCallback(closeCompleteArgs, key, value);
		}
		catch (Exception ex) {
		}
 	} 	
}
