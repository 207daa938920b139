/*
 * On click, hides the activity's accept button and sends the service message code 1 with a URL
 * built from the call id, local user and extra data. It then re-enables the activity's controls.
 */
package app.core;

import android.view.View;

import com.telsavik.telsavik.MainActivity;
import com.telsavik.telsavik.VideoActivity;

public class VideoEndClickListener implements View.OnClickListener {
    final VideoActivity activity;
    public VideoEndClickListener(VideoActivity activity){
        this.activity=activity;
    }

    @Override
    public void onClick(View v) {
        activity.acceptButton.setVisibility(View.GONE);
        MainActivity.getInstance().sendMessageToService(1, RequestHelper.buildDeviceUrlWithBody(activity.callId, activity.localUser, activity.extraData));
        activity.enableControls();
    }
}
