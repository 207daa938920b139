/*
 * Shows the owner's user menu for the tapped list row.
 */
package app.core;

import android.view.View;
import android.widget.AdapterView;

class ItemClickListener implements AdapterView.OnItemClickListener {

    final AdController owner;

    ItemClickListener(AdController paramAdController) {
        this.owner = paramAdController;
    }

    @Override
    public void onItemClick(AdapterView<?> paramAdapterView, View paramView, int paramInt, long paramLong) {
        // The position indexes owner.users directly, so both must list users in the same order.
        owner.showUserMenu(owner.users.get(paramInt));
    }
}
