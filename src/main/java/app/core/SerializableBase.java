/*
 * Base state for objects that cache a serialized string form. setSerialized stores the string,
 * marks the object serialized and clears the dirty flag in one step. New instances start neither
 * serialized nor dirty.
 */
package app.core;

public abstract class SerializableBase
{
	
	protected boolean getIsDirty()
	{
		return this._isDirty;
	}
	private boolean _isDirty;
	
	boolean getIsSerialized()
	{
		return this._isSerialized;
	}
	private boolean _isSerialized;
	
	String getSerialized()
	{
		return this.__serialized;
	}
	private String __serialized;
	
	public void setIsDirty(boolean value)
	{
		this._isDirty = value;
	}
	
	void setIsSerialized(boolean value)
	{
		this._isSerialized = value;
	}
	
	void setSerialized(String value)
	{
		this.__serialized = value;
		setIsSerialized(true);
		setIsDirty(false);
	}
	
	public SerializableBase()
	{
		super();
		setIsSerialized(false);
		setIsDirty(false);
	}

}
