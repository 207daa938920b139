package app.core;

import android.content.DialogInterface;

/**
 * Records which list item was tapped. ApplyClickListener later compares it with originalIndex.
 */
class OwnerClickListener implements DialogInterface.OnClickListener
{
	
	OwnerClickListener(ActivityHost owner)
	{
		this.owner = owner;
	}
	
	final ActivityHost owner;
	
	@Override
	public void onClick(DialogInterface dialog, int selectedIndex)
	{
		owner.activity.selectedIndex = selectedIndex;
	}

}
