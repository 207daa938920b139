package app.core;

import android.view.View;
import android.widget.AdapterView;

/**
 * A click on a friend request opens the same user menu as a long press on a friend.
 */
class RequestClickListener implements AdapterView.OnItemClickListener {
    final FriendsFragment owner;

    RequestClickListener(FriendsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        owner.showContextMenu(owner.activity.filteredRooms.get(position));
    }
}
