package app.core;

/**
 * Data holder carrying a name, data and a handler.
 */
public class LinkEventArgs extends EventArgsBase {

    /**
     * setData stores the caller's array reference, so later changes to that array show through
     * getData.
     */
    private byte[] data;
    private LinkHandler handler;
    private String name;

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The handler is write-only here, with no matching getter.
     */
    public void setHandler(LinkHandler handler) {
        this.handler = handler;
    }
}
