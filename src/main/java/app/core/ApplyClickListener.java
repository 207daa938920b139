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
		// The task starts only when the selection differs from originalIndex.
		if (owner.activity.originalIndex != owner.activity.selectedIndex) {
			owner.new ApplySelectionTask().execute(new Void[0]);
		}
	}

}
