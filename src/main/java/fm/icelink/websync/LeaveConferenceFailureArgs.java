package fm.icelink.websync;

import core.FailableArgs;

/**
 * Contains arguments for when a LeaveConference attempt fails.
 */
public class LeaveConferenceFailureArgs extends FailableArgs {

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
