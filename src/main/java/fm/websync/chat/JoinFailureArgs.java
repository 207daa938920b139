package fm.websync.chat;

import app.core.ErrorResult;
import fm.websync.Extensible;

/**
 * Arguments of a failed chat join.
 */
public class JoinFailureArgs extends ErrorResult {
    public String[] channels;
    public boolean rejoin;
    public String userId;
    public String userNickname;

    /**
     * The channel (the first one).
     */
    public String getChannel() {
        return Extensible.sharedGetChannel(channels);
    }

    /**
     * Whether this was a rejoin.
     */
    public boolean getIsRejoin() {
        return rejoin;
    }
}
