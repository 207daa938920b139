/*
 * Click handler that flips the activity's cameraEnabled flag, asks the call client to switch to
 * the next video device, and sets the camera button background from the new flag value.
 */
package app.core;

import android.view.View;

import com.telsavik.telsavik.VideoActivity;

public class CameraToggleClickListener implements View.OnClickListener {
    final VideoActivity activity;

    public CameraToggleClickListener(VideoActivity paramVideoActivity) {
        this.activity = paramVideoActivity;
    }

    @Override
    public void onClick(View paramView) {
        // The flag is flipped before the drawable is chosen, so the drawable reflects the state
        // after the click.
        this.activity.cameraEnabled = !this.activity.cameraEnabled;
        VideoActivity.getCallClient(this.activity).switchCamera();
        if (this.activity.cameraEnabled) {
            this.activity.cameraButton.setBackgroundResource(com.telsavik.telsavik.R.drawable.camera2);
        } else {
            this.activity.cameraButton.setBackgroundResource(com.telsavik.telsavik.R.drawable.camera1);
        }
    }
}
