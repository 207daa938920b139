/*
 * Press-and-hold voice recording. A press shows the voice layout and starts recording, and lifting
 * or cancelling hides it and stops recording. Sliding left past the threshold while recording
 * stops and releases the recorder and deletes the recorded file. Every event is also passed to the
 * view's own onTouchEvent, and the handler always returns true, which consumes it.
 */
package app.core;

import android.view.MotionEvent;
import android.view.View;

import com.telsavik.telsavik.ChatActivity;

import java.io.IOException;

public class VoiceRecordTouchListener implements View.OnTouchListener {
    final ChatActivity activity;

    public VoiceRecordTouchListener(ChatActivity paramChatActivity) {
        this.activity = paramChatActivity;
    }

    @Override
    public boolean onTouch(View paramView, MotionEvent paramMotionEvent) {
        // MotionEvent actions are 0 for down, 1 for up, 2 for move and 3 for cancel.
        if (paramMotionEvent.getAction() == 0) {
            this.activity.voiceLayout.setVisibility(View.VISIBLE);
            System.currentTimeMillis();
            try {
                if (false) {
                    throw (IOException) null;
                }
                this.activity.isRecording = true;
                this.activity.startRecording();
            } catch (IOException localIOException) {
            }
        }
        // The body returns, so this loop runs at most once per event.
        while ((paramMotionEvent.getAction() == 1) || (paramMotionEvent.getAction() == 3)) {
            this.activity.voiceLayout.setVisibility(8);
            this.activity.stopRecording();
            this.activity.isRecording = false;
            paramView.onTouchEvent(paramMotionEvent);
            return true;
        }
        // getX is relative to the view, so a value below minus the threshold means the finger has
        // moved that far left of the view's left edge.
        if ((paramMotionEvent.getAction() == 2) && (this.activity.isRecording) && (paramMotionEvent.getX() < -ChatActivity.getEightyDp(activity))) {
            this.activity.isRecording = false;
            this.activity.voiceLayout.setVisibility(8);
            this.activity.mediaRecorder.stop();
            this.activity.mediaRecorder.release();
            // The recorder is cleared after release so it is not used again.
            this.activity.mediaRecorder = null;
            AppUtils.deleteFile(this.activity.recordFile.getPath());
        }
        paramView.onTouchEvent(paramMotionEvent);
        return true;
    }
}
