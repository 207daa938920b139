/*
 * Conference join arguments that register failure and success handlers in the constructor; both
 * get the caller's listener, and only the failure handler also gets msg.
 */
package app.core;

import fm.SingleAction;
import fm.icelink.Conference;
import fm.icelink.websync.JoinConferenceArgs;

class JoinConferenceHandler extends JoinConferenceArgs {
    final ClientHost owner;

    JoinConferenceHandler(ClientHost chatClient, String id, Conference conference, SingleAction listener, String msg) {
        super(id, conference);
        this.owner = chatClient;
        setOnFailure(new JoinFailureHandler(this, listener, msg));
        setOnSuccess(new JoinSuccessHandler(this, listener));
    }
}
