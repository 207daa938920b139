/*
 * Result handed to the create-failure callback: the exception that stopped creation, plus the
 * media streams and TURN username, realm and password. Only code in fm.icelink can set these
 * values, because the setters are package-private.
 */
package fm.icelink;

import app.core.StateBase;

class ICECreateFailureArgs extends StateBase
{
	private Exception _exception;
    public Exception getException() { return _exception; }
    void setException(Exception value) { this._exception = value; }
	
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

	public ICECreateFailureArgs() { }
}
