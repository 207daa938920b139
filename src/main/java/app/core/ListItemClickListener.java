/*
 * Item click listener for a fragment that shows the owner's dialog for any item, ignoring which
 * position or id was clicked.
 */
package app.core;

import android.view.View;
import android.widget.AdapterView;

class ListItemClickListener implements AdapterView.OnItemClickListener
{
	final VipFragment owner;

	ListItemClickListener(VipFragment vipFragment)
	{
		owner = vipFragment;
	}

	@Override
	public void onItemClick(AdapterView<?> av, View v, int pos, long id) {
        owner.showVipDialog();
	}
}
