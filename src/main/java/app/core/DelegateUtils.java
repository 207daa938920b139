/*
 * Helpers for combining BaseDelegate chains. merge returns the non-null side, or
 * delegate.merge(that) when both are present. split calls delegate.split directly, so a null
 * delegate throws.
 */
package app.core;

import fm.BaseDelegate;

public class DelegateUtils
{
	public static <T extends BaseDelegate<T>> T mergeDelegates(T delegate, final T that) 
	{
		if (delegate == null) 
		{
			return that;
		}
		if (that== null) 
		{
			return delegate;
		}
		return delegate.merge(that);
	}
	
	public static <T extends BaseDelegate<T>> T splitDelegates(final T delegate, final T that)
	{
		return delegate.split(that);
	}
}
