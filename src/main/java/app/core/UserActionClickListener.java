/*
 * Handles the chosen item in a friend's action dialog. Item 0 removes the friend, and item 1 opens
 * the profile screen with the friend's fields as extras. Item 2 asks for confirmation before
 * reporting abuse, unless this user was already reported. Item 3 passes the user id to a store
 * object reached by reflection, then broadcasts a refresh, clears the user's unread count and sets
 * their message-map entry to 1. Any other index does nothing.
 */
package app.core;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.telsavik.telsavik.ProfileActivity;
import com.telsavik.telsavik.R;

import app.core.ReflectiveLoader;

class UserActionClickListener implements DialogInterface.OnClickListener {
    private static final byte[] encodedStrings = {34, 51, -103, 96, -3, 23, -23, 23, 4, -16, 22, 4, 1, -17, 17, 9, -9, -3, 23, -23, 5, 9, 1, -3, 13, 8, -7, 4, 22, -3, 23, -23, 13, 13, -3, -9, 14, -4, -3, 23, -23, 7, 15, 9, -4, 9, 1, 10, -23, 13, 8, -7, 4, 22, -3, 23, -23, 13, 7, -9, 9, 1, -3, 20, -12, 22, -9, -3, 23, -23, 7, 1, 14, 3, -10, 9, 12, -10, 4, 13, -4, 2, -3, 23, -23, 18, -2, -3, 11, 6, -10, 15, -5, -3, 23, -23, 5, 18, -4, 3, -2};
    private static int seed = 53;

    private final ChatRecord user;
    final FriendsFragment fragment;

    UserActionClickListener(FriendsFragment friendsFragment, ChatRecord user) {
        this.fragment = friendsFragment;
        this.user = user;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            if (which == 0) // remove
            {
                fragment.removeFriend(user);
            } else if (which == 1) // details
            {
                Intent intent = new Intent(this.fragment.activity, ProfileActivity.class);
                // Each extra key is built by decodeString from table entries and constants.
                // ProfileActivity must read exactly these keys, so changing any argument changes
                // the key and the value will no longer be found.
                intent.putExtra(decodeString(encodedStrings[73], encodedStrings[88], encodedStrings[12] - 1), user.nickname);
                intent.putExtra(decodeString(encodedStrings[41], seed >>> 1, encodedStrings[12] - 1), user.muted);
                byte seedByte = encodedStrings[8];
                intent.putExtra(decodeString(seedByte, seedByte | 72, encodedStrings[12] - 1), user.count);
                intent.putExtra(decodeString(encodedStrings[25], seed + 2, encodedStrings[12] - 1), user.status);
                intent.putExtra(decodeString(encodedStrings[12], 64, encodedStrings[12] - 1), user.pinned);
                seedByte = encodedStrings[20];
                intent.putExtra(decodeString(seedByte, seedByte | 34, encodedStrings[12] - 1), user.formatPrefixed(user.recordId));
                intent.putExtra(decodeString(encodedStrings[20], 89, encodedStrings[12] - 1), user.message);
                int base = encodedStrings[12] - 1;
                // The record id is sent twice: in prefixed form under one key and as a raw number
                // under another.
                intent.putExtra(decodeString(base, base, base), user.recordId);

                fragment.startActivity(intent);
            } else if (which == 2) // report abuse
            {

                // An id already in the reported set returns at once, so no dialog is shown and the
                // same user is not reported twice.
                if (AdController.reportedUserIds.contains(user.recordId) ) {
                    return;
                }

                AlertDialog.Builder adb = new AlertDialog.Builder(fragment.activity);
                adb.setTitle(R.string.title_abuse);
                adb.setMessage(R.string.msg_abuse);
                adb.setCancelable(false);

                // Both buttons get this listener, and the confirm button also gets the user so it
                // knows whom to report.
                adb.setNegativeButton(fragment.getResources().getString(R.string.btn_cancel), new CancelClickListener(this));
                adb.setPositiveButton(fragment.getResources().getString(R.string.btn_yes), new ReportAbuseConfirmClickListener(this, user));

                adb.show();
            } else if (which == 3) {
                FragmentActivity fa = fragment.getActivity();
                // Methods of the store class are looked up and invoked by name
                Object store;
                try {
                    Object[] args = {fa};
                    // A static method that takes a Context returns the store instance, and a
                    // second method that takes a long is then called on that instance with the
                    // user id.
                    store = ReflectiveLoader.loadClass("o.\ufef3").getMethod("\u02ca", Context.class).invoke(null, args);
                } catch (Throwable e) {
                    // The reflective call wraps any exception thrown inside the target, so its
                    // cause is rethrown instead.
                    throw e.getCause();
                }
                long userId = user.recordId;
                try {
                    Object[] args = {userId};
                    ReflectiveLoader.loadClass("o.\ufef3").getMethod("\u02bb", long.class).invoke(store, args);
                } catch (Throwable e) {
                    throw e.getCause();
                }
                // The refresh broadcast and the unread and message-map updates run only after the
                // store call has returned without throwing.
                ChatBroadcasts.broadcastRefresh(fragment.getActivity().getApplicationContext());
                // ChatMessageHandler keys users by the decimal string of recordId, not by the
                // number itself.
                ChatMessageHandler.getInstance(fragment.getActivity().getApplicationContext()).clearUnread(String.valueOf(user.recordId));
                ChatMessageHandler.getInstance(fragment.getActivity().getApplicationContext()).updateMessageMap( String.valueOf(user.recordId), 1);
            }
        } catch (Throwable t) {
            // onClick cannot declare checked exceptions, so any Throwable is rethrown unchanged
            // through sneakyThrow.
            throw sneakyThrow(t);
        }
    }

    // Rebuilds an obfuscated string from the byte table
    private static String decodeString(int lengthKey, int indexKey, int valueKey) {
        // The output has lengthKey + 9 characters, so a lengthKey of 1 gives 10 characters. The
        // first character is 107 − 2·valueKey, and reading starts at table index 93 − indexKey.
        // Each later character is the previous one plus the next table entry minus 3.
        int pos = 0;
        int index = 93 - indexKey;
        int length = lengthKey + 9;
        int value = 107 - valueKey * 2;
        byte[] table = encodedStrings;
        byte[] out = new byte[length];
        int last = length - 1;
        if (table == null) {
            value = last + index++ - 3;
        }

        while (true) {
            out[pos] = (byte) value;
            // pos is compared with last before it is incremented, so the final character is
            // written before the method returns.
            if (pos++ == last) {
                // Interning makes equal keys share one String instance.
                return (new String(out, 0)).intern();
            }

            byte delta = table[index];
            ++index;
            value = value + delta - 3;
        }
    }

    // Rethrows a checked throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Because of type erasure this cast is never checked, so the throwable leaves the method
        // unchanged and the method never returns.
        throw (T) thrown;
    }
}
