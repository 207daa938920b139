package fm.websync.chat;

import app.core.ErrorResult;
import fm.websync.Extensible;

/**
 * Arguments of a failed chat leave.
 */
public class LeaveFailureArgs extends ErrorResult {
    public String[] channels;
    public String userId;
    public String userNickname;

    /**
     * The channel (the first one).
     */
    public String getChannel() {
        return Extensible.sharedGetChannel(channels);
    }
}
