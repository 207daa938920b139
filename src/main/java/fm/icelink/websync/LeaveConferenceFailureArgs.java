package fm.icelink.websync;

import app.core.ErrorResult;

/**
 * Contains arguments for when a LeaveConference attempt fails.
 */
public class LeaveConferenceFailureArgs extends ErrorResult {

    /**
     * Package-private so classes in this package can fill it in directly.
     */
    String __conferenceChannel;

    /**
     * Gets the conference channel.
     */
    public String getConferenceChannel() {
        return this.__conferenceChannel;
    }

}
