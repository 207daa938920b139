package fm.websync.chat;

import fm.websync.BaseSuccessArgs;
import fm.websync.Extensible;

/**
 * Arguments of a successful chat leave.
 */
public class LeaveSuccessArgs extends BaseSuccessArgs {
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
