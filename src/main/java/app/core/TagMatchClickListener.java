/*
 * Click handler for one audio item. It plays or resumes the chat item's audio only when the
 * clicked view's tag, read as an integer, equals the stored position; a non-numeric tag makes
 * parseInt throw.
 */
package app.core;

import android.view.View;

class TagMatchClickListener implements View.OnClickListener {
    final ChatMessageItem host;
    private final int position;

    TagMatchClickListener(ChatMessageItem host, int position) {
        this.host=host;
        this.position=position;
    }

    @Override
    public void onClick(View v) {
        if(position==Integer.parseInt(v.getTag().toString()))
            host.playOrResumeAudio(host.audioPath,position);
    }
}
