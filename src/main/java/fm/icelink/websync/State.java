/*
 * Holds the per-conference state of a WebSync-based link: the client, the conference, its channel,
 * an events-attached flag, and the join and leave callbacks. The publish methods address one
 * remote instance by building a channel from the conference channel and that instance's id. They
 * then send the payload's JSON with a tag marking it as a candidate or as an offer/answer.
 * getInstanceChannel builds the same form from this client's own instance id, so senders and
 * receivers agree on each instance's channel. The client and conference channel must be set before
 * any publish or channel call.
 */
package fm.icelink.websync;

import fm.SingleAction;
import fm.icelink.Candidate;
import fm.icelink.Conference;
import fm.icelink.OfferAnswer;
import fm.websync.Client;

import app.core.ChannelErrorArgs;
import app.core.ChannelRequest;
import app.core.StringUtils;

class State {

    private Client _client;

    public Client getClient() {
        return _client;
    }

    private Conference _conference;

    public Conference getConference() {
        return _conference;
    }

    private String _conferenceChannel;

    public String getConferenceChannel() {
        return _conferenceChannel;
    }

    /**
     * Flag for callers to record whether event handlers have been hooked up; within this class
     * only its getter and setter touch it.
     */
    private boolean _eventsAttached;

    public boolean getEventsAttached() {
        return _eventsAttached;
    }

    private ShouldLinkCallback _joinShouldLink;

    public ShouldLinkCallback getJoinShouldLink() {
        return _joinShouldLink;
    }

    private SingleAction<JoinConferenceCompleteArgs> _onJoinComplete;

    public SingleAction<JoinConferenceCompleteArgs> getOnJoinComplete() {
        return _onJoinComplete;
    }

    private SingleAction<JoinConferenceFailureArgs> _onJoinFailure;

    public SingleAction<JoinConferenceFailureArgs> getOnJoinFailure() {
        return _onJoinFailure;
    }

    private SingleAction<JoinConferenceReceiveArgs> _onJoinReceive;

    public SingleAction<JoinConferenceReceiveArgs> getOnJoinReceive() {
        return _onJoinReceive;
    }

    private SingleAction<JoinConferenceSuccessArgs> _onJoinSuccess;

    public SingleAction<JoinConferenceSuccessArgs> getOnJoinSuccess() {
        return _onJoinSuccess;
    }

    private SingleAction<ChannelErrorArgs> _onLeaveComplete;

    public SingleAction<ChannelErrorArgs> getOnLeaveComplete() {
        return _onLeaveComplete;
    }

    private SingleAction<LeaveConferenceFailureArgs> _onLeaveFailure;

    public SingleAction<LeaveConferenceFailureArgs> getOnLeaveFailure() {
        return _onLeaveFailure;
    }

    private SingleAction<LeaveConferenceSuccessArgs> _onLeaveSuccess;

    public SingleAction<LeaveConferenceSuccessArgs> getOnLeaveSuccess() {
        return _onLeaveSuccess;
    }

    /**
     * Sends the candidate's JSON to the destination instance's channel, tagged with
     * getCandidateTag so receivers can tell it apart from offer/answer messages. Any exception
     * from publish propagates to the caller.
     */
    public void publishCandidate(String destinationId, Candidate data) throws Exception {

        String destinationChannel = buildInstanceChannel(this.getConferenceChannel(), destinationId);
        this.getClient().publish(new ChannelRequest(destinationChannel, data.toJson(), getCandidateTag()));

    }

    /**
     * Uses the same addressing as publishCandidate, but tags the message with getOfferAnswerTag.
     */
    public void publishOfferAnswer(String destinationId, OfferAnswer data) throws Exception {

        String destinationChannel = buildInstanceChannel(this.getConferenceChannel(), destinationId);
        this.getClient().publish(new ChannelRequest(destinationChannel, data.toJson(), getOfferAnswerTag()));

    }

    public void setClient(Client value) {
        _client = value;
    }

    public void setConference(Conference value) {
        _conference = value;
    }

    public void setConferenceChannel(String value) {
        _conferenceChannel = value;
    }

    public void setEventsAttached(boolean value) {
        _eventsAttached = value;
    }

    public void setJoinShouldLink(ShouldLinkCallback value) {
        _joinShouldLink = value;
    }

    public void setOnJoinComplete(SingleAction<JoinConferenceCompleteArgs> value) {
        _onJoinComplete = value;
    }

    public void setOnJoinFailure(SingleAction<JoinConferenceFailureArgs> value) {
        _onJoinFailure = value;
    }

    public void setOnJoinReceive(SingleAction<JoinConferenceReceiveArgs> value) {
        _onJoinReceive = value;
    }

    public void setOnJoinSuccess(SingleAction<JoinConferenceSuccessArgs> value) {
        _onJoinSuccess = value;
    }

    public void setOnLeaveComplete(SingleAction<ChannelErrorArgs> value) {
        _onLeaveComplete = value;
    }

    public void setOnLeaveFailure(SingleAction<LeaveConferenceFailureArgs> value) {
        _onLeaveFailure = value;
    }

    public void setOnLeaveSuccess(SingleAction<LeaveConferenceSuccessArgs> value) {
        _onLeaveSuccess = value;
    }

    public State() { }

    /**
     * Concatenates the prefix, the conference channel, a slash and the id with no separator added
     * before the conference channel. For example, "/room" and "abc" give
     * "/fm.icelink.websync.instance/room/abc".
     */
    private static String buildInstanceChannel(String conferenceChannel, String instanceId) {
        return StringUtils.concat("/fm.icelink.websync.instance", conferenceChannel, "/", instanceId);
    }

    public static String getConferenceKey() {
        return "fm.icelink.websync.state";
    }

    /**
     * Reads the id from the client on every call, so it follows the current client and throws
     * NullPointerException if no client has been set.
     */
    public String getInstanceId() {
        return this.getClient().getInstanceId().toString();
    }

    public String getInstanceChannel()
    {
        return buildInstanceChannel(this.getConferenceChannel(), this.getInstanceId());
    }

    public static String getCandidateTag() {
        return "fm.icelink.websync.candidate";
    }

    public static String getOfferAnswerTag() {
        return "fm.icelink.websync.offeranswer";
    }

}
