package core;

import android.widget.Toast;

import com.telsavik.telsavik.ChatActivity;
import com.telsavik.telsavik.R;

import app.core.ReflectiveLoader;
import app.core.ResultCallback;

/** The answer to an unblock request: the user's block row goes and the button offers to block again. */
public class UnblockCallback implements ResultCallback {
    final ChatActivity activity;

    public UnblockCallback(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(String result) {
        activity.blockButton.setEnabled(true);
        try {
            ReflectiveLoader.loadClass("o.\ufef3").getMethod("deleteBlock", long.class).invoke(activity.chatDatabase, activity.chatId);
        } catch (Exception e) {
            onFailure();
            return;
        }
        activity.blockButton.setText(activity.getResources().getString(R.string.btn_block));
    }

    @Override
    public void onFailure() {
        activity.blockButton.setEnabled(true);
        Toast.makeText(activity.getApplicationContext(), R.string.msg_block_notok, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onResult(Object data) {
    }
}
