/*
 * Result callback for MainActivity. A string result equal to a decoded reference value sends a
 * sync broadcast and closes the activity, any other string restarts the service, and a failure
 * schedules a refresh.
 */
package app.core;

import com.telsavik.telsavik.MainActivity;

public class ConfirmResultListener implements ResultCallback
{
	final MainActivity activity;
	
	public ConfirmResultListener(final MainActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onResult(final Object eventTypeId) 
	{
		
	}
	
	@Override
	public void onResult(final String result) 
	{
        final String okString = ConfirmResultListener.decodeString(0, 0, 0).intern();
        // A null result throws NullPointerException here.
        if(result.equals(okString))
        {
    		try 
    		{
    			// Exceptions from the broadcast are ignored, so the activity still finishes.
    			ChatBroadcasts.broadcastSyncRequest(this.activity.getApplicationContext());
    		} 
    		catch (Exception e)
    		{
    			
    		}
        	this.activity.finish();
        }
        else
        {
        	this.activity.restartService();
        }        
	}
	
	@Override
	public void onFailure()
	{
		this.activity.scheduleRefresh();
	}
	
	private static final byte[] ENCODED = new byte[] {
		121, -94, -43, -87
	};
	private static int decodeSeed = 50;
	// decodes a string from the encoded byte table
	private static String decodeString(final int valueSeed, final int startSeed, final int lengthSeed)
	{
		// Output length is 2 * lengthSeed + 1, e.g. 3 for lengthSeed 1. Each byte after the first
		// subtracts the next table byte from the previous one.
		final int length = lengthSeed * 2 + 1;
		int index = startSeed * 4 + 4;
		final byte[] src = ENCODED;
		int value = 49 - valueSeed * 3;
		int len = 0;
		final byte[] dst = new byte[length]; 
		final int last = length - 1;
		if(src == null)
		{
			value = value + (-last);
			++index;
		}
		while(true)
		{
			dst[len] = (byte)value;
			if(len == last) 
			{
				return new String(dst, 0);
			}
			++len;
			value = value + (-src[index]);
			++index;
		}
	}
}
