/*
 * Click listener that finishes the ChatRoomActivity it was built with, closing that screen when
 * the view is clicked.
 */
package app.core;

import android.view.View;

import com.telsavik.telsavik.ChatRoomActivity;

public class FinishOnClickListener implements View.OnClickListener {

    final ChatRoomActivity activity;

    public FinishOnClickListener(ChatRoomActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.finish();
    }
}
