package fm.websync.chat;

import app.core.ErrorResult;
import fm.websync.Extensible;

/**
 * Arguments of a failed chat leave.
 */
public class LeaveFailureArgs extends ErrorResult {
    public String[] ˊ;
    public String ˋ;
    public String ˎ;

    /**
     * The channel (the first one).
     */
    public String getChannel() {
        return Extensible.sharedGetChannel(ˊ);
    }
}
