package app.core;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.telsavik.telsavik.MainActivity;
import com.telsavik.telsavik.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The users tab: a search box over the known users (friends and requests) by nickname, the
 * results list (a click opens the same user menu as the recents tab) and an ad banner.
 */
public class AdController extends Fragment {

    /** Users reported for abuse in this run; the menu does not offer them again. */
    public static final Set<Long> reportedUserIds = new HashSet<Long>();

    MainActivity activity;
    EditText searchEditText;
    final List<ChatRecord> users = new ArrayList<ChatRecord>();
    ArrayAdapter<String> adapter;
    AdView adView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = (MainActivity) getActivity();
        activity.usersFragment = this;
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        searchEditText = new EditText(activity);
        searchEditText.setSingleLine(true);
        searchEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchEditText.setOnEditorActionListener(new EditorActionListener(this));
        root.addView(searchEditText);
        ListView list = new ListView(activity);
        adapter = new ArrayAdapter<String>(activity, R.layout.item_user_result, new ArrayList<String>());
        list.setAdapter(adapter);
        list.setOnItemClickListener(new ItemClickListener(this));
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        adView = new AdView(activity);
        root.addView(adView);
        loadInterstitialAd();
        return root;
    }

    boolean validateSearchKey() {
        return searchEditText.getText().toString().trim().length() > 0;
    }

    void loadInterstitialAd() {
        adView.loadAd(new AdRequest.Builder().build());
    }

    void showUserMenu(ChatRecord user) {
        if (activity.recentsFragment != null) {
            activity.recentsFragment.showContextMenu(user);
        }
    }

    /** Finds the known users whose nickname holds the search text. */
    class SearchTask extends AsyncTask<Void, Void, List<ChatRecord>> {
        final String key = searchEditText.getText().toString().trim().toLowerCase();

        @Override
        protected List<ChatRecord> doInBackground(Void... params) {
            List<ChatRecord> found = new ArrayList<ChatRecord>();
            List<ChatRecord> known = new ArrayList<ChatRecord>(activity.allRooms);
            known.addAll(activity.filteredRooms);
            for (ChatRecord record : known) {
                if (record.nickname != null && record.nickname.toLowerCase().contains(key)) {
                    found.add(record);
                }
            }
            return found;
        }

        @Override
        protected void onPostExecute(List<ChatRecord> found) {
            users.clear();
            users.addAll(found);
            adapter.clear();
            for (ChatRecord record : found) {
                adapter.add(record.nickname);
            }
        }
    }
}
