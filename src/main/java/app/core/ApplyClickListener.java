package app.core;

import android.content.DialogInterface;

class ApplyClickListener implements DialogInterface.OnClickListener
{
	
	ApplyClickListener(ActivityHost owner)
	{
		this.owner = owner;
	}
	
	final ActivityHost owner;
	
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// The country update starts only when the choice differs from the saved country.
		if (owner.activity.savedCountry != owner.activity.currentCountry) {
			owner.new CountryUpdateTask().execute(new Void[0]);
		}
	}

}
