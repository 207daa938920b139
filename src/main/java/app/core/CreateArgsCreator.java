/*
 * Supplies new create-args objects through a no-argument function, yielding null whenever the
 * library serializer throws.
 */
package app.core;

import fm.EmptyFunction;
import fm.icelink.CreateArgs;
import fm.icelink.Serializer;

public final class CreateArgsCreator extends EmptyFunction { 
	@Override
 	public Object invoke() {
		return create();
 	}

	public CreateArgs create() {
		try {
			return Serializer.createCreateArgs();
		}
		catch (Exception ex) {
			return null;
		}
	} 	
}
