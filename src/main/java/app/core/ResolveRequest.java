package app.core;

/**
 * Input of the reconnect backoff: the attempt number (0 first) and the delay used before.
 */
public class ResolveRequest {
    private final int attempt;
    private final int previousDelay;

    public ResolveRequest(int attempt, int previousDelay) {
        this.attempt = attempt;
        this.previousDelay = previousDelay;
    }

    public int getAttempt() {
        return attempt;
    }

    public int getPreviousDelay() {
        return previousDelay;
    }
}
