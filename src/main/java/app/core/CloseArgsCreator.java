/*
 * Supplies new close-args objects through a no-argument function; any exception from the library
 * serializer yields null instead.
 */
package app.core;

import fm.EmptyFunction;
import fm.icelink.CloseArgs;
import fm.icelink.Serializer;

public final class CloseArgsCreator extends EmptyFunction { 
   @Override
   public Object invoke() {
	   return create();
   }

	public CloseArgs create() {
		try {
			return Serializer.closeCloseArgs();
		}
		catch (Exception ex) {
			return null;
		}
	}
}
