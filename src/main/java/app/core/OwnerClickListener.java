package app.core;

import android.content.DialogInterface;

/**
 * Records the country tapped. ApplyClickListener later compares it with the saved country.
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
		owner.activity.currentCountry = selectedIndex;
	}

}
