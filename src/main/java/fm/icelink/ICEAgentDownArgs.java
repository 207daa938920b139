package fm.icelink;

import app.core.StateBase;

/**
 * ICE agent down arguments.
 * 
 */
class ICEAgentDownArgs extends StateBase  {

    private boolean _deadStreamDetected;
    /**
     * Get a value indicating whether a dead stream was detected.
     */
    public boolean getDeadStreamDetected() { return _deadStreamDetected; }

    private String _reason;
    /**
     * Get the reason the ICE agent is down.
     */
    public String getReason() { return _reason; }

    private boolean _relayFailureDetected;
    /**
     * Gets a value indicating whether a relay failure was detected.
     */
    public boolean getRelayFailureDetected() { return _relayFailureDetected; }                

    /**
     * Initializes a new instance of {@code ICEAgentDownArgs}.
     */
    public ICEAgentDownArgs() {
    }
    /**
     * Sets a value indicating whether a dead stream was detected.
     */
    void setDeadStreamDetected(boolean deadStreamDetected) {
        _deadStreamDetected = deadStreamDetected;
    }
    /**
     * Sets the reason the ICE agent is down.
     */
    void setReason(String reason) {
        _reason = reason;
    }
    /**
     * Sets a value indicating whether a relay failure was detected.
     */
    void setRelayFailureDetected(boolean relayFailureDetected) {
        _relayFailureDetected = relayFailureDetected;
    }
}
