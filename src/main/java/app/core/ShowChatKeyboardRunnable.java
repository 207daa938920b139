/*
 * Runnable that forces the soft keyboard open for the chat screen's emoji text field.
 */
package app.core;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import com.rockerhieu.emojicon.EmojiconEditText;
import com.telsavik.telsavik.ChatActivity;

public class ShowChatKeyboardRunnable implements Runnable {
    final ChatActivity activity;

    public ShowChatKeyboardRunnable(ChatActivity activity, EmojiconEditText text) {
        this.activity = activity;
        this.text = text;
    }

    private final EmojiconEditText text;

    @Override
    public void run() {
        InputMethodManager keyboard = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

        // SHOW_FORCED keeps the keyboard open until it is explicitly hidden. No exception is
        // caught here, so a failure reaches whoever runs this.
        keyboard.showSoftInput(text, InputMethodManager.SHOW_FORCED);
    }
}
