/*
 * Carries the inputs for leaving a conference: the channel to leave, plus three optional callbacks
 * for success, failure and completion. Each value is stored as given and read back through its
 * getter.
 */
package fm.icelink.websync;

import fm.SingleAction;

import app.core.ChannelErrorArgs;
import app.core.ExtensibleBase;

public class LeaveConferenceArgs extends ExtensibleBase {

    private String _conferenceChannel;

    public String getConferenceChannel() {
        return _conferenceChannel;
    }

    private SingleAction<ChannelErrorArgs> _onComplete;

    public SingleAction<ChannelErrorArgs> getOnComplete() {
        return _onComplete;
    }

    private SingleAction<LeaveConferenceFailureArgs> _onFailure;

    public SingleAction<LeaveConferenceFailureArgs> getOnFailure() {
        return _onFailure;
    }

    private SingleAction<LeaveConferenceSuccessArgs> _onSuccess;

    public SingleAction<LeaveConferenceSuccessArgs> getOnSuccess() {
        return _onSuccess;
    }

    /**
     * The constructor only sets the channel, through setConferenceChannel. Every callback stays
     * null until its setter is called.
     */
    public LeaveConferenceArgs(String conferenceChannel) {
        setConferenceChannel(conferenceChannel);
    }

    public void setConferenceChannel(String value) {
        _conferenceChannel = value;
    }

    public void setOnComplete(SingleAction<ChannelErrorArgs> value) {
        _onComplete = value;
    }

    public void setOnFailure(SingleAction<LeaveConferenceFailureArgs> value) {
        _onFailure = value;
    }

    public void setOnSuccess(SingleAction<LeaveConferenceSuccessArgs> value) {
        _onSuccess = value;
    }

}
