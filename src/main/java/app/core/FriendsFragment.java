/*
 * Shows the user's friends and pending friend requests as two lists backed by the hosting
 * MainActivity's allRooms and filteredRooms lists and its maps keyed by record id as a string.
 * onCreateView links the fragment to the activity and registers two broadcast receivers, and
 * onViewCreated keeps the root view. refreshLists runs when the fragment becomes visible or after
 * a friend is removed; it creates each adapter once and afterwards only notifies it.
 * showContextMenu opens a five-item dialog whose choices go to UserActionClickListener, and
 * ReportAbuseTask posts an abuse report off the main thread and toasts the outcome. Preference
 * keys, intent actions, a class name and form fields are built at run time by decode from
 * keyBytes.
 */
package app.core;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.rockerhieu.emojicon.EmojiconTextView;
import com.squareup.picasso.Picasso;
import com.telsavik.telsavik.MainActivity;
import com.telsavik.telsavik.R;
import com.telsavik.telsavik.utils.BadgeView;

import java.io.File;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Fragment that lists friends and friend requests
 */
public class FriendsFragment extends Fragment {

        /**
         * Table read by the static decode method below; each entry adjusts a running byte value,
         * so changing an entry changes every string built past its position.
         */
        private static final byte[] keyBytes = {60,78,-114,-36,1,7,1,-13,12,7,14,5,-17,17,-24,15,15,4,0,-7,-4,3,-10,13,21,1,-8,9,7,14,5,-17,17,-24,15,15,4,0,-7,-4,3,-10,13,21,1,-8,9,-42,56,-35,9,-17,11,-19,23,53,-60,13,-11,9,59,-35,-31,4,11,-3,9,19,-17,17,3};

        private static int seed = 164;

	/**
	 * Set in onCreateView; the adapters and refreshLists read its lists and maps, so none of them
	 * may run before onCreateView.
	 */
	MainActivity activity;
	SharedPreferences prefs;
	boolean hintShown;
	FriendsAdapter friendsAdapter = null;
	FriendRequestAdapter requestsAdapter = null;
	View rootView;
	/**
	 * Static, so one scheduler thread is shared by every instance of this fragment;
	 * scheduleRefresh queues RefreshRunnable on it.
	 */
	private static final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
	boolean refreshPending = false;
	/**
	 * Both receivers get this fragment; they are registered in onCreateView and unregistered in
	 * onDestroyView.
	 */
	final BroadcastReceiver chatReceiver = new SessionStopReceiver(this);
	final BroadcastReceiver statusReceiver = new TeardownReceiver(this);
    private AdView adView;

	/**
	 * Holds the views of a friend row
	 */
	class FriendViewHolder {
		EmojiconTextView nicknameView;
		EmojiconTextView statusView;
		EmojiconTextView dateView;
		EmojiconTextView lastMessageView;
		BadgeView badge;
		ImageView onlineIcon;
		ImageView photoView;
	}

	/**
	 * Adapter for the friends list: the row count and rows come from activity.allRooms, and the
	 * badge, status and date text come from the activity's maps when they hold the record id.
	 */
	class FriendsAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		/**
		 * Constructs a new friends adapter
		 */
		public FriendsAdapter() {
			// The inflater is fetched from the activity at construction, so an adapter can only be
			// built after onCreateView has set activity.
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {
			return activity.allRooms.size();
		}

		/**
		 * No item objects are exposed; getView reads allRooms by position directly.
		 */
		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams") @Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View rowView = convertView;
			FriendViewHolder holder;
			// Views are looked up once per new row and kept in a FriendViewHolder tag, so a
			// recycled convertView reuses them without further findViewById calls.
			if(rowView == null) {
				rowView = inflater.inflate(R.layout.item_friend, null);
				holder = new FriendViewHolder();
				holder.nicknameView = (EmojiconTextView) rowView.findViewById(R.id.txtNickname);
				holder.statusView = (EmojiconTextView) rowView.findViewById(R.id.txtStatus);
				holder.dateView = (EmojiconTextView) rowView.findViewById(R.id.txtDate);
				holder.lastMessageView = (EmojiconTextView) rowView.findViewById(R.id.txtLastMsg);
				holder.photoView = (ImageView) rowView.findViewById(R.id.imgPhoto);
				holder.badge = (BadgeView) rowView.findViewById(R.id.badgeView);
				holder.onlineIcon = (ImageView) rowView.findViewById(R.id.onoffPhoto);
				rowView.setTag(holder);
			} else {
				holder = (FriendViewHolder) rowView.getTag();
			}

			// Load friend details
			ChatRecord profile = activity.allRooms.get(position);
			holder.nicknameView.setText(profile.nickname);
            // Hidden first because a recycled row may still show the icon of an earlier friend; it
            // is shown again only when onlineStatus maps this id to true.
            holder.onlineIcon.setVisibility(View.GONE);

            // Load photo
			File file = new File(profile.formatPrefixed(profile.recordId));
            Picasso.with(activity)
                    .load(file)
                    .placeholder(R.drawable.default_photo)
                    .error(R.drawable.default_photo)
                    .into(holder.photoView);

            // An exception in any of the steps below skips the steps after it, and the row is
            // still returned.
            try {
				// Load badges
                if(activity.profileMap != null) {
					// Map keys are the record id as a String, so id 42 is looked up as "42".
					if(activity.profileMap.containsKey(String.valueOf(profile.recordId))) {
						holder.badge.setText(activity.profileMap.get(String.valueOf(profile.recordId)));
						holder.badge.setVisibility(View.VISIBLE);
					} else {
						holder.badge.setVisibility(View.GONE);
					}
				} else {
					holder.badge.setVisibility(View.GONE);
				}

				// Load status messages
                if (activity.roomMap != null) {
					if(activity.roomMap.containsKey(String.valueOf(profile.recordId))) {
						holder.statusView.setText(activity.roomMap.get(String.valueOf(profile.recordId)));
					} else {
	                    // Falls back to the record's own display text when the map has no entry
	                    // for this friend.
	                    String displayText = profile.getDisplayText(activity);
						holder.statusView.setText(displayText);
					}
                } else {
                    String displayText = profile.getDisplayText(activity);
					holder.statusView.setText(displayText);
                }

				// Load dates
				if (activity.userMap != null) {
					if(activity.userMap.containsKey(String.valueOf(profile.recordId))) {
						holder.dateView.setText(activity.userMap.get(String.valueOf(profile.recordId)));
					} else {
						// A single space is set rather than empty text when no date is known.
						holder.dateView.setText(" ");
					}
				} else {
					holder.dateView.setText(" ");
				}

				// Load online or offline status
				if(activity.onlineStatus != null && activity.onlineStatus.containsKey(String.valueOf(profile.recordId))) {
					// The map's Boolean is auto-unboxed here.
					if(activity.onlineStatus.get(String.valueOf(profile.recordId))) {
						holder.onlineIcon.setVisibility(View.VISIBLE);
					}
				}
			} catch (Exception ignored) {}

			return rowView;
		}
	}


	/**
	 * Adapter for the request list, reading activity.filteredRooms; each row hides the
	 * last-message line and shows a "!" badge.
	 */
	class FriendRequestAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		/**
		 * Constructs a new friend request adapter
		 */
		public FriendRequestAdapter() {
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {
			return activity.filteredRooms.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams") @Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View rowView = convertView;
			FriendViewHolder holder;
			if(rowView == null) {
				rowView = inflater.inflate(R.layout.item_friend, null);
				holder = new FriendViewHolder();
				holder.nicknameView = (EmojiconTextView) rowView.findViewById(R.id.txtNickname);
				holder.statusView = (EmojiconTextView) rowView.findViewById(R.id.txtStatus);
				holder.lastMessageView = (EmojiconTextView) rowView.findViewById(R.id.txtLastMsg);
				holder.photoView = (ImageView) rowView.findViewById(R.id.imgPhoto);
				holder.badge = (BadgeView) rowView.findViewById(R.id.badgeView);
				holder.onlineIcon = (ImageView) rowView.findViewById(R.id.onoffPhoto);
				rowView.setTag(holder);
			} else {
				holder = (FriendViewHolder) rowView.getTag();
			}

			// Load request details
			ChatRecord profile = activity.filteredRooms.get(position);
            holder.onlineIcon.setVisibility(View.GONE);
			holder.nicknameView.setText(profile.nickname);
			holder.statusView.setText(profile.getDisplayText(activity));
			holder.lastMessageView.setVisibility(View.GONE);
            holder.badge.setVisibility(View.VISIBLE);
            if(activity.onlineStatus != null && activity.onlineStatus.containsKey(String.valueOf(profile.recordId))) {
                if(activity.onlineStatus.get(String.valueOf(profile.recordId))) {
                    holder.onlineIcon.setVisibility(View.VISIBLE);
                }
            }

            holder.badge.setText("!");

            // Load photo
			File file = new File(profile.formatPrefixed(profile.recordId));
            Picasso.with(activity)
                    .load(file)
                    .placeholder(R.drawable.default_photo)
                    .error(R.drawable.default_photo)
                    .into(holder.photoView);

			return rowView;
		}
	}

	/**
	 * Constructs a new friends fragment
	 */
	public FriendsFragment() {

	}

	/**
	 * Loads preferences, registers the receivers and inflates the layout
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Registers this fragment with the activity as recentsFragment so the activity can reach
		// it.
		activity = (MainActivity) getActivity();
		activity.recentsFragment = this;

		// The preferences file name, the hint flag key and both receiver actions are built by
		// decode at run time.
		prefs = getActivity().getApplicationContext().getSharedPreferences(decode(keyBytes[24]-1, keyBytes[67], 37), 0); // 0 - for private mode
		hintShown = prefs.getBoolean(decode(keyBytes[18], keyBytes[18] | 20, keyBytes[18]), false);
		getActivity().registerReceiver(chatReceiver, new IntentFilter(decode(39, keyBytes[11], keyBytes[11] | 24)));
		getActivity().registerReceiver(statusReceiver, new IntentFilter(decode(63, keyBytes[18], -keyBytes[62])));

        // Inflate the layout for this fragment
		return inflater.inflate(R.layout.fragment_recents, container, false);
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// TeardownReceiver may already have unregistered them; unregisterReceiver then throws.
		try {
			getActivity().unregisterReceiver(chatReceiver);
		} catch (IllegalArgumentException e) { }
		try {
			getActivity().unregisterReceiver(statusReceiver);
		} catch (IllegalArgumentException e) { }
		// Clearing the adapters makes the next refreshLists create fresh ones and attach them to
		// the new view's lists instead of notifying adapters bound to destroyed views.
		friendsAdapter = null;
		requestsAdapter = null;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// refreshLists and setUserVisibleHint depend on rootView; until it is set a visibility
		// change does nothing.
		rootView = view;
        adView = (AdView) rootView.findViewById(R.id.adView);
        adView.loadAd(new AdRequest.Builder().build());
	}

	/**
	 * Tells the fragment whenever user focuses on it
	 */
	@SuppressWarnings({"deprecation", "unused"})
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Refreshes only once the view exists, since the hint can arrive before onViewCreated.
		if(isVisibleToUser && rootView != null) {
			activity.initServiceHelper();
			refreshLists();
		}
	}

	/**
	 * Builds the menu labels, each prefixed with a code point and a space, and shows them in a
	 * dialog handled by UserActionClickListener for the given chat.
	 */
	@SuppressWarnings({"rawtypes", "unchecked"}) final void showContextMenu(final ChatRecord chat) {
		try {
			String addFriendItem = new StringBuilder(String.valueOf(String.valueOf(Character.toChars(128172)))).append(" ").append(getResources().getString(R.string.mnu_add_as_friend)).toString();
			String viewProfileItem = new StringBuilder(String.valueOf(String.valueOf(Character.toChars(128100)))).append(" ").append(getResources().getString(R.string.mnu_view_profile)).toString();
			String reportAbuseItem = new StringBuilder(String.valueOf(String.valueOf(Character.toChars(9940)))).append(" ").append(getResources().getString(R.string.mnu_report_abuse)).toString();
			String deleteUserItem = new StringBuilder(String.valueOf(String.valueOf(Character.toChars(10060)))).append(" ").append(getResources().getString(R.string.mnu_delete_user)).toString();
			// The array is created by reflection from a decoded class name; the entry order below
			// is the index order the click listener receives.
			CharSequence[] mnu = (CharSequence[]) Array.newInstance(Class.forName(decode(keyBytes[15], keyBytes[27], -keyBytes[26])), 5);
			mnu[0] = addFriendItem;
			mnu[1] = viewProfileItem;
			mnu[2] = reportAbuseItem;
			mnu[3] = deleteUserItem;
			mnu[4] = getResources().getString(R.string.mnu_cancel);

			final AlertDialog.Builder select_builder = new AlertDialog.Builder(activity);

			select_builder.setItems(mnu, new UserActionClickListener(this, chat));
			select_builder.show();
		} catch (Throwable thrown) {
			// Any checked exception, such as one from Class.forName, escapes unchanged although
			// the method declares none.
			throw rethrowUnchecked(thrown);
		}
	}

	/**
	 * Deletes the record through ChatSQLManager with the argument 1, then calls initServiceHelper
	 * and redraws both lists.
	 */
	final void removeFriend(final ChatRecord chat) throws Throwable {
		ChatSQLManager manager;
		manager = ChatSQLManager.instance(activity);
		manager.deleteChatRecord(chat, 1);
		activity.initServiceHelper();
		refreshLists();
	}

	/**
	 * Displays friends and friend requests on the screen
	 */
	public void refreshLists() {
		// Views are found through rootView, so this must not run before onViewCreated.
		ListView friendRequestsList = (ListView) rootView.findViewById(R.id.lstFriendsRequests);
		// An empty list is hidden and its hint text shown in its place; the same is done for
		// friends below.
		if (activity.filteredRooms.size() > 0) {
			friendRequestsList.setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.txtHintNoFriendsRequests).setVisibility(View.GONE);
		} else {
			friendRequestsList.setVisibility(View.GONE);
			rootView.findViewById(R.id.txtHintNoFriendsRequests).setVisibility(View.VISIBLE);
		}
		// The adapter is created and attached only on the first call; later calls just notify it
		// that the data changed.
		if (requestsAdapter == null) {
			requestsAdapter = new FriendRequestAdapter();
			friendRequestsList.setAdapter(requestsAdapter);
		} else {
			requestsAdapter.notifyDataSetChanged();
		}
		// A new click listener replaces the old one on every call.
		friendRequestsList.setOnItemClickListener(new RequestClickListener(this));

		// Load friends list
		ListView lstChat = (ListView) rootView.findViewById(R.id.lstFriends);
		if (activity.allRooms.size() > 0) {
			lstChat.setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.txtHintNoFriends).setVisibility(View.GONE);
		} else {
			lstChat.setVisibility(View.GONE);
			rootView.findViewById(R.id.txtHintNoFriends).setVisibility(View.VISIBLE);
		}
		if (friendsAdapter == null) {
			friendsAdapter = new FriendsAdapter();
			lstChat.setAdapter(friendsAdapter);
		} else {
			friendsAdapter.notifyDataSetChanged();
		}
		lstChat.setOnItemClickListener(new ConversationClickListener(this));
	}

	/**
	 * Schedules the refresh task to run in ten minutes
	 */
	@SuppressWarnings("unused")
	public void scheduleRefresh() {
		// Runs once, ten minutes after this call; it does not repeat.
		RefreshRunnable refreshRunnable = new RefreshRunnable(this);
		scheduler.schedule(refreshRunnable, 10, TimeUnit.MINUTES);
	}

	/**
	 * Runs a task on the UI thread, ignoring any error
	 */
	@SuppressWarnings("unused") public void refreshOnUiThread() {
		try {
			// Posts RateDialogRunnable to the activity's UI thread; any exception from posting is
			// swallowed.
			activity.runOnUiThread(new RateDialogRunnable(this));
		} catch(final Exception e) { }
	}

	/**
	 * Task for reporting abuse
	 */
	public class ReportAbuseTask extends AsyncTask {

        /**
         * Table read only by this task's own decode method, separate from the fragment's table.
         */
        private static final byte[] keyBytes = {104,21,87,10,-7,19,-8,17,-12,2,-7,19,-13,4,-4,-3,7,7,0,-5,4,-3,-2,-66,1,16,-12,5,-2,-1,11,-1,-5,2,-58,-12,-1,71,-1,-1,-74,75,-26,12,-8,7,-1,-13,-3,10,-1,-63,52,11,-3,-52,-7,-1,-1,-6,68,-12,12,-69,-4,35,-2,-36,35,-19,32,16,-15,-55};

        private static int seed = 104;

        /**
         * Kept so onPreExecute can dismiss a dialog still open from before showing a new one.
         */
        ProgressDialog progressDialog;
		/**
		 * Set in the background step and read in showResult to choose between the network error
		 * toast and parsing the response.
		 */
		boolean failed = false;
		List<NameValuePair> params;
		String response;
		/**
		 * Saved in the background step so showResult can add it to AdController.reportedUserIds on
		 * success.
		 */
		long reportedId;

		@Override
		protected Object doInBackground(final Object... args) {
			// The result is always null; loadReport records the outcome in the failed and response
			// fields instead.
			return loadReport((Long[]) args);
		}

		@Override
		protected void onPostExecute(final Object result) {
			showResult((Void) result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(progressDialog != null) {
				progressDialog.dismiss();
			}
			progressDialog = ProgressDialog.show(activity, "", getString(R.string.msg_waiting));
			// The list is built fresh here, so loadReport always adds to an empty list.
			params = new ArrayList<NameValuePair>();
			failed = false;
		}

		/**
		 * Sends the abuse report in background
		 *
		 * @param l reported id
		 * @return null
		 */
		@SuppressWarnings("all")
		protected Void loadReport(Long... l) {
			try {
				// Only the first argument is used as the reported id.
				reportedId = l[0];
				// Form fields: a decoded name and value pair, the session key, "fi" with the
				// reported id and the user id; they are posted to a decoded address by
				// AppUtils.postForm.
				params.add(new BasicNameValuePair(decode(keyBytes[18], keyBytes[5], keyBytes[5] << 1), decode(keyBytes[9], -keyBytes[6], keyBytes[70]+1)));
				params.add(new BasicNameValuePair(decode(keyBytes[16], keyBytes[24], 38), MainActivity.sessionKey));
				params.add(new BasicNameValuePair("fi", String.valueOf(reportedId)));
				params.add(new BasicNameValuePair(decode(keyBytes[43], keyBytes[16], 43), String.valueOf(MainActivity.userId)));
				response = AppUtils.postForm(activity, decode(keyBytes[16], 25, keyBytes[18]), params);
			} catch (Exception e) {
				// Any failure, including a missing argument, marks the run failed instead of
				// crashing the task.
				failed = true;
			}
			return null;
		}

		/**
		 * Tells the user, whether abuse has been reported or not
		 *
		 * @param result received parameters
		 */
		@SuppressWarnings("all")
		protected void showResult(final Void result) {
			super.onPostExecute(result);
			if(progressDialog != null) {
				progressDialog.dismiss();
			}
			progressDialog = null;
			// On failure no response was read, so only the connectivity message is shown.
			if(failed) {
				Toast.makeText(activity, R.string.msg_check_int, Toast.LENGTH_SHORT).show();
			} else {
				try {
					final JSONObject obj = new JSONObject(response);
					// The report counts as received only when the decoded field of the JSON reply
					// equals 1; any other value, a missing field or an unparsable reply gives the
					// error toast.
					if(obj.getLong(decode(keyBytes[3], keyBytes[29], keyBytes[29] & 42)) == 1) {
						Toast.makeText(activity, R.string.msg_received_abuse, Toast.LENGTH_SHORT).show();
						AdController.reportedUserIds.add(reportedId);
					} else {
						Toast.makeText(activity, R.string.msg_err_response, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(activity, R.string.msg_err_response, Toast.LENGTH_SHORT).show();
				}
			}
		}

        /**
         * Builds 45 - lengthArg bytes: the first is valueArg + 97, and each next byte adds the
         * next table entry plus 1 to the previous one, reading entries from index indexArg + 5
         * onward.
         */
        private static String decode(int valueArg, int indexArg, int lengthArg) {
            byte[] table = keyBytes;
            int length = 45 - lengthArg;
            int index = indexArg + 4;
            int pos = 0;
            int value = valueArg + 97;
            byte[] out = new byte[length];
            int last = length - 1;
            if(table == null) {
                value = last + index + 1;
            }

            while(true) {
                out[pos] = ((byte)value);
                ++index;
                if(pos == last) {
                    break;
                }

                ++pos;
                value = value + table[index] + 1;
            }

            // The String(byte[], int) constructor with high byte 0 turns each byte b into the char
            // b & 0xff, and intern returns the shared copy.
            return new String(out, 0).intern();
        }
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
        // The ad view follows the fragment's lifecycle: paused in onPause, resumed in onResume,
        // destroyed here.
        adView.destroy();
	}

	@Override
	public void onResume() {
		super.onResume();
        adView.resume();
	}

	@Override
	public void onPause() {
		super.onPause();
        adView.pause();
	}

    /**
     * Builds 25 - lengthArg bytes: the first is 114 - valueArg, and each next byte subtracts the
     * next table entry and adds 2, reading entries from index 67 - indexArg onward; the bytes
     * become chars and the string is interned.
     */
    private static String decode(int indexArg, int lengthArg, int valueArg) {
        byte[] table = keyBytes;
        int pos = 0;
        int length = 25 - lengthArg;
        int index = 66 - indexArg;
        int value = 114 - valueArg;
        byte[] out = new byte[length];
        if(table == null) {
            value = length + -index + 2;
        }

        while(true) {
            out[pos] = ((byte)value);
            ++pos;
            ++index;
            if(pos == length) {
                break;
            }

            value = value + -table[index] + 2;
        }

        return new String(out, 0).intern();
    }

    // Throws the given throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
