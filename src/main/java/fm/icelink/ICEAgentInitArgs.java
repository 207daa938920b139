package fm.icelink;

import app.core.BaseEntity;

/**
 * ICE agent initialize arguments.
 */
class ICEAgentInitArgs extends BaseEntity 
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
