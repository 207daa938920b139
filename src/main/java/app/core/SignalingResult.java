package app.core;

import fm.websync.BaseSuccessArgs;

/**
 * Success args carrying the conference id and session. Only the constructor here sets them, and
 * either may be null.
 */
public class SignalingResult extends BaseSuccessArgs {

    String conferenceId;

    ClientSession session;

    /**
     * Initializes a new instance of the SignalingResult class.
     *
     * @param conferenceId The conference ID.
     * @param session      The session.
     */
    public SignalingResult(String conferenceId, ClientSession session) {
        this.conferenceId = conferenceId;
        this.session = session;

    }


    /**
     * Gets the conference ID.
     */
    public String getConferenceId() {
        return conferenceId;
    }

    /**
     * Gets the session.
     */
    public ClientSession getSession() {
        return session;
    }
}
