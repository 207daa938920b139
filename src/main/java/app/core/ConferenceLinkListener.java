/*
 * Subscribe-success callback that links the conference to the peer in the result payload, passing
 * that peer's id and records.
 */
package app.core;

import fm.SingleAction;
import fm.icelink.Conference;
import fm.websync.Record;

import java.util.HashMap;

class ConferenceLinkListener extends SingleAction<SuccessArgsWithData>
{
	final ClientHost owner;
	private final Conference conference;
	
	ConferenceLinkListener(ClientHost clientHost, Conference conference)
	{
		owner = clientHost;
		this.conference = conference;
	}

	@Override
	public void invoke(SuccessArgsWithData args) {
		handleLinkResult(args);
	}
	
	
	/**
	 * Any exception, including one from a null payload, is swallowed, so a failed link leaves no
	 * trace.
	 */
	public void handleLinkResult(SuccessArgsWithData signalEvent) {
		try {
			String peerId = signalEvent.getPayload().getId().toString();
			HashMap<String, Record> data = signalEvent.getPayload().getRecords();
			conference.link(peerId, data);
		} catch (Exception e) {

		}
	}
}
