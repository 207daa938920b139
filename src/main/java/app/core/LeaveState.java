package app.core;

/**
 * Holds the outcome of a leave's unsubscribe until the unbind's outcome arrives.
 */
class LeaveState {
    private AttachSuccessArgs success;
    private DetachArgs failure;
    private boolean firstSucceeded;

    void recordEvent(AttachSuccessArgs event) {
        success = event;
        firstSucceeded = true;
    }

    void recordEvent(DetachArgs event) {
        failure = event;
        firstSucceeded = false;
    }

    /**
     * The unbind outcome adds nothing the leave callbacks read.
     */
    void recordEvent(RecordSuccessArgs event) {
    }

    void recordEvent(RecordListArgs event) {
    }

    boolean isFirstSucceeded() {
        return firstSucceeded;
    }

    AttachSuccessArgs getSuccess() {
        return success;
    }

    DetachArgs getFailure() {
        return failure;
    }
}
