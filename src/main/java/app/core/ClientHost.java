/*
 * Connects to a signalling server through a WebSync client and joins or leaves an IceLink
 * conference on a channel named "/" plus the conference id. Call connect before join or leave,
 * since both use the client it creates, and disconnect clears that client. When useJoinConference
 * is set, joining and leaving go through the library's conference extensions. Otherwise the host
 * wires up its own listeners. Outgoing offer/answers and candidates are then sent to the peer as
 * tagged notifications, and incoming notifications with matching tags are fed back into the
 * conference.
 */
package app.core;

import fm.SingleAction;
import fm.icelink.Candidate;
import fm.icelink.Conference;
import fm.icelink.LinkCandidateArgs;
import fm.icelink.LinkOfferAnswerArgs;
import fm.icelink.OfferAnswer;
import fm.icelink.websync.ClientExtensions;
import fm.websync.Client;
import fm.websync.Record;

import java.util.HashMap;

public class ClientHost
{
	private String serverUrl = null;
	/**
	 * Created by connect and set to null by disconnect, so join, leave and the send methods need a
	 * connect in between.
	 */
	Client client = null; 
	/**
	 * Selects between the library join path and the manual subscribe path in both join and leave.
	 */
	private boolean useJoinConference = true;
	Conference conference = null;
	/**
	 * Set by join and used to build the channel name and the notification tags, so leave and the
	 * message methods depend on an earlier join.
	 */
	String conferenceId = null;
	SingleAction<LinkOfferAnswerArgs> offerAnswerListener;
	SingleAction<LinkCandidateArgs> candidateListener;
	SingleAction<NotifyMessage> messageListener;

	/**
	 * The listeners are created once here; they are attached to the conference and client only on
	 * the manual join path.
	 */
	public ClientHost(String url)
	{
		serverUrl = url;
		offerAnswerListener = new OfferAnswerListener(this);
		candidateListener = new CandidateListener(this);
		messageListener = new NotifyListener(this);
	}

	public void connect(SingleAction<String> success) throws Exception
	{
		client = new Client(serverUrl);
		client.connect(new ActionListenerBinding(this, success));
	}

	public void disconnect(SingleAction<String> unsuccess) throws Exception
	{
		// The field is cleared right after disconnect is requested, not when the handler later
		// runs.
		client.disconnect(new DisconnectHandler(this, unsuccess));
		client = null;
	}

	public void join(Conference conference, String id, SingleAction<String> success) throws Exception
	{
		this.conference = conference;
		conferenceId = id;
		if (useJoinConference)
		{
			// The channel name is "/" plus the id; for example, "room1" joins "/room1".
			ClientExtensions.joinConference(client, new JoinConferenceHandler(this, "/" + id, conference, success, id));
		}
		else
		{
			// The conference's outgoing signalling and the client's incoming notifications are
			// hooked up before the subscription is requested.
			conference.addOnLinkOfferAnswer(offerAnswerListener);
			conference.addOnLinkCandidate(candidateListener);
			client.addOnNotify(messageListener);

			ConferenceAttacher attacher = new ConferenceAttacher(this, "/" + id, success, id);
			// A successful subscribe links the conference to the peer in the result, and an
			// unsubscribe unlinks it.
			SubscriptionHandlers.setSubscribeAction(attacher, new ConferenceLinkListener(this, conference));
			SubscriptionHandlers.setUnsubscribeAction(attacher, new ConferenceUnlinkHandler(this, conference));
			client.subscribe(attacher);
		}
	}

	/**
	 * Static bridge that lets the listener classes in this package reach the private send and
	 * receive methods.
	 */
	static void access$4200(ClientHost owner, LinkOfferAnswerArgs e)
	{
		owner.sendOfferAnswer(e);
	}

	/**
	 * Tag carries the conference id, e.g. "offeranswer:room1", which onMessageReceived matches
	 * exactly; exceptions are printed to the error stream, so a failed send is reported.
	 */
	private void sendOfferAnswer(LinkOfferAnswerArgs e)
	{
		try
		{
			client.notifyClient(new NotifyRequest(new ParsedToken(e.getPeerId()), e.getOfferAnswer().toJson(), "offeranswer:" + conferenceId));
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	static void access$4300(ClientHost owner, LinkCandidateArgs e)
	{
		owner.sendCandidate(e);
	}

	/**
	 * Works like sendOfferAnswer, but tags the message "candidate:" plus the conference id and
	 * carries the candidate's JSON.
	 */
	private void sendCandidate(LinkCandidateArgs e)
	{
		try
		{
			client.notifyClient(new NotifyRequest(new ParsedToken(e.getPeerId()), e.getCandidate().toJson(), "candidate:" + conferenceId));
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	static void access$4400(ClientHost owner, NotifyMessage e)
	{
		owner.onMessageReceived(e);
	}

	/**
	 * Routes an incoming notification by its tag. With conference id "room1", tag
	 * "offeranswer:room1" feeds an offer/answer with the publisher's records, and
	 * "candidate:room1" feeds a candidate. Any other tag is ignored, and errors are dropped
	 * silently.
	 */
	private void onMessageReceived(NotifyMessage e)
	{
		try
		{
			// The publisher's identifier serves as the remote peer id passed to the conference.
			String peerId = e.getPublisher().getIdentifier().getStored().toString();
			HashMap<String, Record> records = e.getPublisher().getRecords();

			if (("offeranswer:" + conferenceId).equals(e.getTag()))
			{
				conference.receiveOfferAnswer(OfferAnswer.fromJson(e.getDataJson()), peerId, records);
			}
			else if (("candidate:" + conferenceId).equals(e.getTag()))
			{
				conference.receiveCandidate(Candidate.fromJson(e.getDataJson()), peerId);
			}
		}
		catch (Exception ex) {
		}
	}

	/**
	 * Uses the same path choice as join, with the channel built from the last joined conference
	 * id.
	 */
	public void leave(SingleAction<String> success) throws Exception
	{
		if (useJoinConference)
		{
			ClientExtensions.leaveConference(client, new LeaveConferenceCallback(this, "/" + conferenceId, success));
		}
		else
		{
			client.unsubscribe(new ConferenceSession(this,"/" + conferenceId, success));
		}
	}
}
