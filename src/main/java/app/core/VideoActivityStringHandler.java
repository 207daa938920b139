/*
 * Callback that passes non-null strings to the video activity's log. A null result is dropped
 * silently.
 */
package app.core;

import com.telsavik.telsavik.VideoActivity;

import fm.SingleAction;

public class VideoActivityStringHandler extends SingleAction {
    final VideoActivity activity;

    public VideoActivityStringHandler(VideoActivity paramVideoActivity) {
        this.activity = paramVideoActivity;
    }

    @Override
    public void invoke(Object paramObject) {
        handle((String) paramObject);
    }

    public void handle(String paramString) {
        if (paramString != null) {
            this.activity.log(paramString);
        }
    }
}
