package app.core;

import android.view.View;

import com.telsavik.telsavik.VideoActivity;

/** The end/reject button: ends the call from this side, which tells the service. */
public class RejectClickListener implements View.OnClickListener {
    final VideoActivity activity;

    public RejectClickListener(VideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.endCall(false);
    }
}
