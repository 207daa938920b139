/*
 * Runnable that calls the friends fragment's refreshOnUiThread, so that refresh can be posted or
 * scheduled as a task.
 */
package app.core;

class RefreshRunnable implements Runnable {
    final FriendsFragment host;

    RefreshRunnable(FriendsFragment friendsFragment) {
        host = friendsFragment;
    }

    @Override
    public void run() {
        host.refreshOnUiThread();
    }
}
