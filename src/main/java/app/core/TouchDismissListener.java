/*
 * Touch listener for the chat screen. On a touch outside the view, it toggles every currently
 * selected adapter position and dismisses the action popup. It returns true for every event, so
 * all touches are consumed.
 */
package app.core;

import android.util.SparseBooleanArray;
import android.view.MotionEvent;
import android.view.View;

import com.telsavik.telsavik.ChatActivity;

public class TouchDismissListener implements View.OnTouchListener {
    final ChatActivity activity;
    public TouchDismissListener(ChatActivity activity){
        this.activity = activity;
    }
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            SparseBooleanArray selected = activity.chatAdapter.getSelectedItems();
            // Iterates the array returned by getSelectedItems and toggles each key it holds.
            for (int i = 0; i < selected.size(); i++){
                int key = selected.keyAt(i);
                activity.chatAdapter.toggleSelection(key);
            }
            activity.actionPopup.dismiss();
            return true;
        }else {
            return true;
        }
    }
}
