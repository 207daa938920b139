package com.telsavik.telsavik;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.core.ChatBroadcasts;
import app.core.ChatRoomMessageReceiver;
import app.core.ChatRoomItemLongClickListener;
import app.core.ChatView;
import app.core.ConnectionChecker;
import app.core.DeviceInfo;
import app.core.FinishOnClickListener;
import app.core.ListItemView;
import app.core.MessageAdapter;
import app.core.NotificationMessage;
import app.core.RequestHelper;
import app.core.ScrollToBottomTask;
import app.core.SendMessageTask;
import o.ɩ;

/**
 * A room's chat, opened from the rooms tab with the room's index: the room's name, its messages
 * (ChatView rows, added by ChatRoomMessageReceiver as they arrive) and the input with its send button
 * (SendMessageTask), which hands a text to sendMessage.
 */
public class ChatRoomActivity extends Activity {

    public static final String EXTRA_ROOM = "room";

    static ChatRoomActivity instance;
    public static long roomId;

    public ListView messageList;
    public EditText messageInput;
    public MessageAdapter messageAdapter;
    public MessageAdapter chatAdapter;
    public ConnectionChecker connectionChecker;
    public boolean connected;
    public final List<NotificationMessage> notifications = new ArrayList<NotificationMessage>();
    final List<ListItemView> items = new ArrayList<ListItemView>();
    final ChatRoomMessageReceiver receiver = new ChatRoomMessageReceiver(this);

    public static ChatRoomActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        roomId = getIntent().getIntExtra(EXTRA_ROOM, 0);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(this);
        Button back = new Button(this);
        back.setText(R.string.btn_back);
        back.setOnClickListener(new FinishOnClickListener(this));
        bar.addView(back);
        TextView title = new TextView(this);
        MainActivity main = MainActivity.getInstance();
        title.setText(main != null ? main.tabTitles.get((int) roomId) : "");
        bar.addView(title);
        root.addView(bar);

        messageList = new ListView(this);
        messageAdapter = new MessageAdapter(this, (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE), items);
        chatAdapter = messageAdapter;
        messageList.setAdapter(messageAdapter);
        messageList.setOnItemLongClickListener(new ChatRoomItemLongClickListener(this));
        root.addView(messageList, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout inputBar = new LinearLayout(this);
        messageInput = new EditText(this);
        inputBar.addView(messageInput, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        Button send = new Button(this);
        send.setText(R.string.btn_send);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new SendMessageTask(ChatRoomActivity.this, v).run();
            }
        });
        inputBar.addView(send);
        root.addView(inputBar);
        setContentView(root);

        registerReceiver(receiver, new IntentFilter(ChatBroadcasts.ACTION_DISPLAY_MESSAGE));
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(receiver);
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    /** A message that came while the room is open; ChatRoomMessageReceiver keeps it in notifications. */
    public void addNotification(NotificationMessage message) {
    }

    public void addChatView(ChatView view, String status, String extra) {
        items.add(view);
        messageAdapter.notifyDataSetChanged();
        messageList.post(new ScrollToBottomTask(this));
    }

    /**
     * Shows a sent text as the room's own row (not again on a resend) and hands it to the chat
     * service, addressed to the room, as the chat screen hands a text.
     */
    public void sendMessage(String text, String room, String type, String messageId, String date, boolean resend) {
        String own = String.valueOf(MainActivity.userId);
        if (!resend) {
            addChatView(new ChatView(this, messageId, text, DeviceInfo.formatInZone(date), false, DeviceInfo.formatLocal(date),
                    ChatRoomMessageReceiver.decodeString(ChatRoomMessageReceiver.decodeSeed & 29, ChatRoomMessageReceiver.ENCODED[15], ChatRoomMessageReceiver.ENCODED[15]).intern(),
                    own, own, null, null, ɩ.ﾞ, room, 0, ""), ɩ.ﾞ, "");
        }
        MainActivity.getInstance().sendMessageToService(1, RequestHelper.buildUrlWithFields(room, date, text, room));
    }
}
