package app.core;

import fm.SingleAction;

/**
 * Container pairing a connection handler with a result callback.
 */
class CallbackHolder {

    /**
     * Both fields stay null until their setters run; the getters return null before that.
     */
    private ConnectionHandler target;
    private SingleAction<DownloadResult> callback;

    public ConnectionHandler getTarget() {
        return target;
    }

    public SingleAction<DownloadResult> getCallback() {
        return callback;
    }

    public void setTarget(ConnectionHandler target) {
        this.target = target;
    }

    public void setCallback(SingleAction<DownloadResult> callback) {
        this.callback = callback;
    }

    public CallbackHolder() {
    }
}
