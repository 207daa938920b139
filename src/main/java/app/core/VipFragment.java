/*
 * Shows a fixed list of four VIP feature rows with a banner ad in a tab of MainActivity.
 * onCreateView records the activity and opens preferences. onViewCreated finds the views, sets the
 * title and loads the ad, and showFriends builds or refreshes the list whenever the tab is
 * visible. VipAdapter renders rows by position from string and drawable resources, reusing rows
 * through VipViewHolder. The ad view follows the fragment's resume, pause and destroy callbacks,
 * and decode builds the preferences file name from a byte table.
 */
package app.core;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.rockerhieu.emojicon.EmojiconTextView;
import com.squareup.picasso.Picasso;
import com.telsavik.telsavik.MainActivity;
import com.telsavik.telsavik.R;

public class VipFragment extends Fragment {
    /**
     * Set in onCreateView. VipAdapter's inflater field reads it when the adapter is constructed,
     * so the adapter must not be built before onCreateView runs.
     */
    MainActivity mainActivity;
    SharedPreferences prefs;
    /**
     * Created on the first showFriends call; later calls only notify it that data changed.
     */
    VipAdapter adapter = null;
    /**
     * Null until onViewCreated. setUserVisibleHint checks it so views are never touched before
     * they exist.
     */
    View rootView;
    EmojiconTextView titleView;

    private AdView adView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mainActivity = (MainActivity) getActivity();
        mainActivity.chatFragment = this;

        // The preferences file name comes from decode, and intern returns the canonical String
        // instance. Mode 0 is private mode.
        prefs = getActivity().getApplicationContext().getSharedPreferences(decode(-1, 0, 0).intern(), 0);
        return inflater.inflate(R.layout.fragment_vip, container, false);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        rootView = view;
        adView = (AdView) rootView.findViewById(R.id.adView);

        titleView = (EmojiconTextView) rootView.findViewById(R.id.title_vip_row);
        // Code point 128172 lies above U+FFFF, so toChars returns a surrogate pair of two chars,
        // appended after a space.
        titleView.setText(getText(R.string.tab_vip) + " " + (new String(Character.toChars(128172))));

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // When the tab is already visible as the view is created, the list is shown now. Otherwise
        // setUserVisibleHint shows it later.
        if (getUserVisibleHint()) {
            showFriends();
        }

    }

    /**
     * Makes the list visible and hides the empty hint unconditionally, since the adapter always
     * reports four rows. A new click listener is attached on every call, replacing the previous
     * one.
     */
    public void showFriends() {
        ListView list = (ListView) this.rootView.findViewById(R.id.lstFriends);
        list.setVisibility(View.VISIBLE);
        this.rootView.findViewById(R.id.txtHintNoFriends).setVisibility(View.GONE);

        if (adapter == null) {
            adapter = new VipAdapter();
            list.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }

        list.setOnItemClickListener(new ListItemClickListener(this));
    }

    /**
     * setCancelable(false) stops the back key and outside taps from closing the dialog, so only
     * its negative or positive button does.
     */
    final void showVipDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);

        builder.setTitle(R.string.tab_vip);
        builder.setMessage(R.string.str_vip_msg);

        builder.setCancelable(false);

        builder.setNegativeButton(getResources().getString(R.string.btn_cancel),
                new VipCancelClickListener(this));

        builder.setPositiveButton(getResources().getString(R.string.btn_yes),
                new NoOpDialogClickListener(this));

        builder.create();
        builder.show();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser && rootView != null) {
            showFriends();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Releases the ad view's resources; adView was assigned in onViewCreated.
        adView.destroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Resumes the ad view together with the fragment.
        adView.resume();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Pauses the ad view together with the fragment.
        adView.pause();
    }

    /**
     * Rows are fixed: getCount reports four, getItem has no backing object and getItemId is the
     * position. Row content is therefore chosen only by position in getView.
     */
    class VipAdapter extends BaseAdapter {
        public VipAdapter() {
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public int getCount() {
            return 4;
        }

        /**
         * Initialized when the adapter is constructed by reading mainActivity, which onCreateView
         * sets before showFriends can build the adapter.
         */
        private LayoutInflater inflater = (LayoutInflater)
                mainActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            VipViewHolder holder;

            // Any exception while binding is swallowed, and the row is returned as far as it was
            // filled.
            try {
                // A recycled row already carries its VipViewHolder in its tag, so the three child
                // lookups happen only when a row is first inflated.
                if (convertView == null) {
                    // Inflated with a null parent, so layout params on the XML root are not
                    // applied to the row.
                    convertView = inflater.inflate(R.layout.item_inapp, null);

                    holder = new VipViewHolder();

                    holder.titleView = (EmojiconTextView) convertView.findViewById(R.id.txtTitle);
                    holder.explainView = (EmojiconTextView) convertView.findViewById(R.id.txtExplain);
                    holder.imageView = (ImageView) convertView.findViewById(R.id.imgPhoto);

                    convertView.setTag(holder);
                } else {
                    holder = (VipViewHolder) convertView.getTag();
                }

                // Each position pairs a title plus an appended code point, an explanation, and one
                // drawable used as image, placeholder and error image alike. Position 0 appends
                // code point 11088, which is within the basic plane, so toChars yields a single
                // char.
                if (position == 0) {
                    String title = getString(R.string.str_vip_title1) + " " + (new String(Character.toChars(11088)));
                    String explain = getString(R.string.str_vip_explain1) + "";

                    holder.titleView.setText(title);
                    holder.explainView.setText(explain);

                    // Picasso keys requests by target view, so a recycled row's earlier image
                    // request is replaced by this one.
                    Picasso.with(mainActivity).load(R.drawable.vip1)
                            .placeholder(R.drawable.vip1).error(R.drawable.vip1)
                            .into(holder.imageView);
                } else if (position == 1) {
                    String title = getString(R.string.str_vip_title2) + " " + (new String(Character.toChars(128172)));
                    String explain = getString(R.string.str_vip_explain2) + "";

                    holder.titleView.setText(title);
                    holder.explainView.setText(explain);

                    Picasso.with(mainActivity).load(R.drawable.morefriends1)
                            .placeholder(R.drawable.morefriends1).error(R.drawable.morefriends1)
                            .into(holder.imageView);
                } else if (position == 2) {
                    String title = getString(R.string.str_vip_title3) + " " + (new String(Character.toChars(128145)));
                    String explain = getString(R.string.str_vip_explain3) + "";

                    holder.titleView.setText(title);
                    holder.explainView.setText(explain);

                    Picasso.with(mainActivity).load(R.drawable.smartsearch1)
                            .placeholder(R.drawable.smartsearch1).error(R.drawable.smartsearch1)
                            .into(holder.imageView);
                } else if (position == 3) {
                    String title = getString(R.string.str_vip_title4) + " " + (new String(Character.toChars(128222)));
                    String explain = getString(R.string.str_vip_explain4) + "";

                    holder.titleView.setText(title);
                    holder.explainView.setText(explain);

                    Picasso.with(mainActivity).load(R.drawable.video1)
                            .placeholder(R.drawable.video1).error(R.drawable.video1)
                            .into(holder.imageView);
                }
            } catch (Exception e) {}

            return convertView;
        }
    }

    /**
     * Caches a row's child views so getView can skip findViewById on recycled rows.
     */
    class VipViewHolder {
        EmojiconTextView titleView;
        EmojiconTextView explainView;
        ImageView imageView;
    }

    /**
     * Byte table read by decode. Entries after the start offset give the differences between
     * successive output bytes.
     */
    private static final byte[] lookupKey = {3, -97, 52, 48, -49, 49, -42, 2, -24};
    private static int decodeSeed = 23;

    // Decodes an obfuscated string from the lookup table.
    private static String decode(int k, int i, int j) {
        int ls = 0;
        int startK = j * 3 + 77;
        byte[] buffer = lookupKey;
        // index is incremented before every read, so the first table entry used is at k + 5. The
        // last entry read is at k + length + 3, which must stay below the table's nine entries.
        int index = k + 4;
        // With i = 0 the result has six bytes and with i = 1 two bytes. With i of 2 or more the
        // length is negative, and new byte[] throws NegativeArraySizeException.
        int length = 6 - i * 4;
        byte[] bytes = new byte[length];

        if (buffer == null) {
            startK = -startK + length - 5;
        }

        // Each pass stores the current value as the next byte and stops once length bytes are
        // stored. It then derives the next value by subtracting the following table byte and 5.
        // The byte cast keeps only the low 8 bits of each value.
        while(true) {
            bytes[ls++] = (byte) startK;

            if (ls == length) {
                break;
            }

            index++;
            startK = startK + -buffer[index] - 5;
        }

        // This deprecated constructor with high byte 0 maps each byte b to the char (b & 0xFF),
        // giving one char per byte.
        return new String(bytes, 0);
    }
}
