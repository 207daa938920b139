/*
 * Defers building an Asn1Object until open is called, then passes the stored cached flag and
 * offset to the SourceHolder. openUnchecked rethrows I/O failures as WrappedIOException2 carrying
 * only the message.
 */
package app.core;

import java.io.IOException;

public class StreamSupplier implements Asn1Marker {
    private boolean cached;
    private int offset;
    private SourceHolder source;

    StreamSupplier(boolean cached, int offset, SourceHolder source) {
        this.cached = cached;
        this.offset = offset;
        this.source = source;
    }

    @Override
    public Asn1Object open() throws IOException {
        return source.open(cached, offset);
    }

    @Override
    public Asn1Object openUnchecked() {
        try {
            return open();
        } catch (IOException ex) {
            throw new WrappedIOException2(ex.getMessage());
        }
    }
}
