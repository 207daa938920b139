package fm.websync.chat;

import app.core.ErrorResult;
import fm.websync.Extensible;

/**
 * Arguments of a failed chat join.
 */
public class JoinFailureArgs extends ErrorResult {
    public String[] ˊ;
    public boolean ˋ;
    public String ˎ;
    public String ˏ;

    /**
     * The channel (the first one).
     */
    public String getChannel() {
        return Extensible.sharedGetChannel(ˊ);
    }

    /**
     * Whether this was a rejoin.
     */
    public boolean getIsRejoin() {
        return ˋ;
    }
}
