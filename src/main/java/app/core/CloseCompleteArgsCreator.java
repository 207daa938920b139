/*
 * Supplies new close-complete args through a no-argument function, returning null when the library
 * serializer throws rather than propagating the error.
 */
package app.core;

import fm.EmptyFunction;
import fm.icelink.CloseCompleteArgs;
import fm.icelink.Serializer;

public final class CloseCompleteArgsCreator extends EmptyFunction { 
	@Override
 	public Object invoke() {
		return create();
 	}

	public CloseCompleteArgs create() {
		try {
			return Serializer.closeCloseCompleteArgs();
		}
		catch (Exception ex) {
			return null;
		}
	} 	
}
