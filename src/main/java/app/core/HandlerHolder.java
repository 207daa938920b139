package app.core;

/**
 * Holder for a handler reference.
 */
public class HandlerHolder extends EventArgsBase {

    /**
     * The handler can only be set; this class has no getter for it.
     */
    private LinkHandler handler;

    public void setHandler(LinkHandler handler) {
        this.handler = handler;
    }
}
