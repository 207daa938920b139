package fm.icelink;

import app.core.StateBase;

/**
 * ICE agent initialize arguments.
 */
class ICEAgentInitArgs extends StateBase 
{
    private ICEAgentRole _role;
    /**
     * Gets or sets the role.
     */
    public ICEAgentRole getRole() {
        return _role;
    }
    public void setRole(ICEAgentRole value) {
        _role = value;
    }

    /**
     * Initializes a new instance of {@code ICEAgentInitArgs}.
     */
    public ICEAgentInitArgs() {
    }
}
