package app.core;

/**
 * Adds an enabled flag, false by default, to AbstractConnectionBase.
 */
public class ToggleHolder extends AbstractConnectionBase {

    private boolean enabled;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

}
