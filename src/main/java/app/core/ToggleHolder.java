package app.core;

/**
 * Adds an enabled flag, false by default, to ResultBase.
 */
public class ToggleHolder extends ResultBase {

    private boolean enabled;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

}
