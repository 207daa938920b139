package app.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telsavik.telsavik.ChatRoomActivity;
import com.telsavik.telsavik.MainActivity;

/**
 * The rooms tab: the twelve rooms with their picture, name and how many are in each; redrawn when
 * the room occupancy changes (ChatBroadcasts.broadcastUpdateRooms); a click opens the room's chat.
 */
public class RoomUpdateListener extends Fragment {

    MainActivity activity;
    BaseAdapter adapter;

    final BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            adapter.notifyDataSetChanged();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = (MainActivity) getActivity();
        activity.roomsFragment = this;
        ListView list = new ListView(activity);
        adapter = new RoomAdapter();
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                startActivity(new Intent(activity, ChatRoomActivity.class).putExtra(ChatRoomActivity.EXTRA_ROOM, position));
            }
        });
        activity.registerReceiver(updateReceiver, new IntentFilter(ChatBroadcasts.ACTION_UPDATE_ROOMS));
        return list;
    }

    @Override
    public void onDestroyView() {
        activity.unregisterReceiver(updateReceiver);
        super.onDestroyView();
    }

    class RoomAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return activity.roomSlots;
        }

        @Override
        public Object getItem(int position) {
            return activity.tabTitles.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            float density = activity.getResources().getDisplayMetrics().density;
            LinearLayout row = new LinearLayout(activity);
            row.setPadding((int) (8 * density), (int) (8 * density), (int) (8 * density), (int) (8 * density));
            ImageView image = new ImageView(activity);
            image.setImageResource(activity.getResources().getIdentifier(activity.roomImages.get(position), "drawable", activity.getPackageName()));
            row.addView(image, new LinearLayout.LayoutParams((int) (48 * density), (int) (48 * density)));
            TextView name = new TextView(activity);
            name.setText(activity.tabTitles.get(position));
            name.setPadding((int) (12 * density), 0, 0, 0);
            row.addView(name, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            TextView occupancy = new TextView(activity);
            occupancy.setText(activity.roomOccupancy.get(position) + "/" + activity.maxUsers);
            row.addView(occupancy);
            return row;
        }
    }
}
