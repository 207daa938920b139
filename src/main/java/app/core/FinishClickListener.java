/*
 * Click handler that finishes the chat activity.
 */
package app.core;

import android.view.View;

import com.telsavik.telsavik.ChatActivity;

public class FinishClickListener implements View.OnClickListener {
    final ChatActivity activity;

    public FinishClickListener(ChatActivity paramChatActivity) {
        this.activity = paramChatActivity;
    }

    @Override
    public void onClick(View paramView) {
        this.activity.finish();
    }
}
