package fm.websync.chat;

import fm.websync.BaseSuccessArgs;
import fm.websync.Extensible;

/**
 * Arguments of a successful chat leave.
 */
public class LeaveSuccessArgs extends BaseSuccessArgs {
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
