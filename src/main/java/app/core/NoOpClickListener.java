/*
 * Dialog click listener that does nothing on click; it keeps an owner reference but never reads
 * it.
 */
package app.core;

import android.content.DialogInterface;

class NoOpClickListener implements DialogInterface.OnClickListener
{
	
	NoOpClickListener(ActivityHost owner)
	{
		this.owner = owner;
	}
	
	final ActivityHost owner;
	
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
	}

}
