package com.telsavik.telsavik;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import app.core.ChatMessageHandler;
import app.core.ChatMessageItem;
import app.core.HeaderItem;
import app.core.LocalHttpListener;
import app.core.ViewItem;
import o.ɩ;
import o.ﻳ;

/**
 * The chat screen as a user meets it: opened from the recents row, its history, sending, the
 * message menu, blocking and deleting. The chat service is a Messenger the test binds in its
 * place; the backend is a local listener the host setting points at.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatScreenTest extends ScreenTestBase {

    /**
     * Job 1: the recents row opens the chat with its stored history under a "today" header, ten
     * rows at a time behind a "load more" header, and clears the chat's unread count.
     */
    @Test
    public void historyOpensFromRecentsInPages() throws Throwable {
        ChatActivity first = openChat();
        for (int i = 0; i < 12; i++) {
            first.editMessage.setText("line " + i);
            first.sendButton.performClick();
            idle();
        }
        first.finish();
        java.util.HashMap<String, String> unread = new java.util.HashMap<>();
        unread.put(String.valueOf(PEER), "3");
        main.setProfileMap(unread);

        ChatActivity chat = openChat();
        assertEquals(PEER, chat.chatId);
        assertFalse(main.profileMap.containsKey(String.valueOf(PEER)));
        List<ViewItem> rows = chat.chatAdapter.getItems();
        assertEquals(app.getString(R.string.today), ((HeaderItem) rows.get(0)).getText());
        assertEquals(11, rows.size());
        assertEquals("line 11", rows.get(10).getTag());
        assertEquals(1, chat.messagesContainer.getHeaderViewsCount());
        snapshot(chat, "chat-history.png");

        chat.loadMoreDatas(chat.loadMoreView);
        idle();
        rows = chat.chatAdapter.getItems();
        assertEquals(13, rows.size());
        assertEquals("line 0", rows.get(1).getTag());
    }

    /**
     * Job 2: a typed text is stored, shown pending and handed to the chat service; a blank one,
     * or any while offline, is neither stored nor sent and stays in the field.
     */
    @Test
    public void sendTextStoresShowsAndHandsToService() throws Exception {
        ChatActivity chat = openChat();
        chat.editMessage.setText("hello there");
        chat.sendButton.performClick();
        idle();

        List<ViewItem> rows = chat.chatAdapter.getItems();
        ChatMessageItem row = (ChatMessageItem) rows.get(rows.size() - 1);
        assertEquals("hello there", row.getTag());
        assertEquals(ɩ.ﾞ, row.getType());
        Cursor stored = ﻳ.ˊ(app).ˏ(PEER);
        assertEquals(1, stored.getCount());
        stored.moveToFirst();
        assertEquals("hello there", stored.getString(stored.getColumnIndex("content_value")));
        assertNotNull(serviceTexts.poll());
        assertEquals("", chat.editMessage.getText().toString());

        chat.editMessage.setText("   ");
        chat.sendButton.performClick();
        idle();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        chat.editMessage.setText("later");
        chat.sendButton.performClick();
        idle();
        assertEquals(1, ﻳ.ˊ(app).ˏ(PEER).getCount());
        assertNull(serviceTexts.poll());
        assertEquals("later", chat.editMessage.getText().toString());
    }

    /** Job 4: a long press on a sent message opens its menu; copy puts the text on the clipboard. */
    @Test
    public void longPressMenuCopiesText() throws Exception {
        ChatActivity chat = openChat();
        chat.editMessage.setText("copy me");
        chat.sendButton.performClick();
        idle();
        View menu = longPress(chat, chat.chatAdapter.getItems().size() - 1);
        assertTrue(chat.actionPopup.isShowing());
        menu.findViewById(R.id.btn_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("copy me", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /**
     * Job 4: a text still pending offers resend, which hands it to the service again; once the
     * peer's receipt marks it delivered (the receipt's tag is hidden, so the handler's step that
     * follows it is called), it offers edit, stored and sent, and delete, which blanks it.
     */
    @Test
    public void menuResendsPendingTextThenEditsAndDeletesDeliveredOne() throws Exception {
        ChatActivity chat = openChat();
        chat.editMessage.setText("first try");
        chat.sendButton.performClick();
        idle();
        serviceTexts.clear();
        int position = chat.chatAdapter.getItems().size() - 1;
        ViewItem row = chat.chatAdapter.getItems().get(position);
        View menu = longPress(chat, position);
        assertEquals(View.GONE, menu.findViewById(R.id.btn_edit).getVisibility());
        menu.findViewById(R.id.btn_resend).performClick();
        idle();
        assertNotNull(serviceTexts.poll());

        ChatMessageHandler.getInstance(app).forwardToChatActivity(String.valueOf(PEER), row.getSubtitle(), ɩ.ﹳ);
        menu = longPress(chat, position);
        assertEquals(View.GONE, menu.findViewById(R.id.btn_resend).getVisibility());
        menu.findViewById(R.id.btn_edit).performClick();
        AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
        ((TextView) edit.findViewById(R.id.editMsg)).setText("second try");
        edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("second try", storedText(row.getSubtitle()));
        assertNotNull(serviceTexts.poll());

        longPress(chat, position).findViewById(R.id.btn_delete).performClick();
        idle();
        assertEquals("", storedText(row.getSubtitle()));
        assertNotNull(serviceTexts.poll());
    }

    /** Job 5: block sends the request to the backend; delete history empties the chat. */
    @Test
    public void blockAsksBackendAndDeleteClearsHistory() throws Exception {
        ChatActivity chat = openChat();
        chat.editMessage.setText("old line");
        chat.sendButton.performClick();
        idle();
        chat.findViewById(R.id.txtBtnBlock).performClick();
        assertFalse(chat.blockButton.isEnabled());
        LocalHttpListener.Request request = awaitRequest(r -> r.path.equals("/block"), 10);
        assertNotNull(request);
        assertEquals("POST", request.method);
        assertTrue(request.body, request.body.contains("fid=" + PEER));
        waitFor(() -> chat.blockButton.isEnabled());

        chat.findViewById(R.id.txtBtnDlete).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(0);
        idle();
        assertEquals(0, ﻳ.ˊ(app).ˏ(PEER).getCount());
        assertEquals(0, chat.chatAdapter.getItems().size());
    }

    /** Job 5, unblock: a blocked user's button offers unblock; the reply clears the block. */
    @Test
    public void unblockAsksBackendAndClearsTheBlock() throws Exception {
        ﻳ.ˊ(app).ᐝ(PEER, "blocked");
        ChatActivity chat = openChat();
        assertEquals(app.getString(R.string.ttle_btn_unblock), chat.blockButton.getText().toString());
        chat.blockButton.performClick();
        LocalHttpListener.Request request = awaitRequest(r -> r.path.equals("/block"), 10);
        assertNotNull(request);
        assertTrue(request.body, request.body.contains("fid=" + PEER));
        waitFor(() -> chat.blockButton.isEnabled());
        assertEquals(0, ﻳ.ˊ(app).ʽ(PEER).getCount());
        assertEquals(app.getString(R.string.btn_block), chat.blockButton.getText().toString());
    }

    private View longPress(ChatActivity chat, int position) {
        ListView list = chat.messagesContainer;
        list.getOnItemLongClickListener().onItemLongClick(list, chat.getItemView(position, list), position, position);
        return chat.actionPopup.getContentView();
    }

    private String storedText(String messageId) {
        Cursor stored = ﻳ.ˊ(app).ˊ(PEER, messageId);
        stored.moveToFirst();
        return stored.getString(stored.getColumnIndex("content_value"));
    }

}
