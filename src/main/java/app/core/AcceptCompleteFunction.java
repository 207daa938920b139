/*
 * Supplies an AcceptCompleteArgs from Serializer.acceptAcceptCompleteArgs when invoked, and
 * returns null instead of propagating an exception if that call throws.
 */
package app.core;

import fm.EmptyFunction;
import fm.icelink.AcceptCompleteArgs;
import fm.icelink.Serializer;

public final class AcceptCompleteFunction extends EmptyFunction
{
	@Override
	public Object invoke() 
	{
		return this.getAcceptCompleteArgs();
	}
	
	public AcceptCompleteArgs getAcceptCompleteArgs()
	{
		AcceptCompleteArgs obj = null;
		AcceptCompleteArgs acceptAcceptCompleteArgs;
		try 
		{
			acceptAcceptCompleteArgs = Serializer.acceptAcceptCompleteArgs();
		} 
		catch (Exception e) 
		{
			acceptAcceptCompleteArgs = null;
		}
		obj = acceptAcceptCompleteArgs;
		return obj;
	}
}
