/*
 * Result handed to the create-success callback: the offer/answer, the media streams and the TURN
 * username, realm and password. The setters are package-private, so code outside fm.icelink can
 * only read these values.
 */
package fm.icelink;

import app.core.StateBase;

class ICECreateSuccessArgs extends StateBase
{
	private OfferAnswer _offerAnswer;
    public OfferAnswer getOfferAnswer() { return _offerAnswer; }
    void setOfferAnswer(OfferAnswer value) { this._offerAnswer = value; }
	
	private ICEMediaStream[] _mediaStreams;
    public ICEMediaStream[] getMediaStreams() { return _mediaStreams; }
    void setMediaStreams(ICEMediaStream[] value) { this._mediaStreams = value; }
	
	private String _turnPassword;
	public String getTurnPassword() { return _turnPassword; }
	void setTurnPassword(String value) { _turnPassword = value; }
	
	private String _turnRealm;
	public String getTurnRealm() { return _turnRealm; }
	void setTurnRealm(String value) { _turnRealm = value; }
	
	private String _turnUsername;
	public String getTurnUsername() { return _turnUsername; }
	void setTurnUsername(String value) { _turnUsername = value; }

	public ICECreateSuccessArgs() { }
}
