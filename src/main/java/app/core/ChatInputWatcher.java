/*
 * Text watcher that keeps exactly one of the two chat buttons visible after each edit. The send
 * button shows while the input holds any non-whitespace text; otherwise the voice record button
 * shows.
 */
package app.core;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.telsavik.telsavik.ChatActivity;

public class ChatInputWatcher implements TextWatcher {
    final ChatActivity activity;

    public ChatInputWatcher(ChatActivity paramChatActivity) {
        this.activity = paramChatActivity;
    }

    @Override
    public void onTextChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2, int paramInt3) {
    }

    @Override
    public void beforeTextChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2, int paramInt3) {
    }

    @Override
    public void afterTextChanged(Editable paramEditable) {
        // Trimming makes input of only spaces count as empty. The value 8 is View.GONE.
        if (paramEditable.toString().trim().length() > 0) {
            this.activity.sendButton.setVisibility(View.VISIBLE);
            this.activity.voiceRecordButton.setVisibility(8);
            return;
        }
        this.activity.sendButton.setVisibility(8);
        this.activity.voiceRecordButton.setVisibility(View.VISIBLE);
    }
}
