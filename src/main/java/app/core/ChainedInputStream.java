/*
 * Presents the streams handed out by a SourceHolder as one continuous InputStream, moving on to
 * the next source whenever the current one ends. The first read asks for the first source. Once
 * the holder returns null, current is cleared while first is already false, so every later read
 * returns -1. Both read methods share these fields, so single-byte and bulk reads can be mixed.
 */
package app.core;

import java.io.IOException;
import java.io.InputStream;

class ChainedInputStream
    extends InputStream
{
    private boolean            first = true;
    private InputStream        current;
    private final SourceHolder source;

    ChainedInputStream(SourceHolder source) {
        this.source = source;
    }

    @Override
    public int read()
        throws IOException
    {
        // Both "not started" and "used up" leave current null; only the first flag tells them
        // apart, and only "not started" asks the holder for a source.
        if (current == null) {
            if (!first) {
                return -1;
            }

            ContentSource next = (ContentSource) source.nextSource();

            if (next == null) {
                return -1;
            }

            first = false;
            current = next.getStream();
        }

        int ch = current.read();
        // This loops rather than checking once, so sources that are empty from the start are
        // skipped until a byte or the end of the chain is reached.
        while (ch < 0) {
            ContentSource next = (ContentSource) source.nextSource();

            if (next == null) {
                current = null;
                return -1;
            } else {
                current = next.getStream();
                ch = current.read();
            }
        }
        return ch;

    }

    @Override
    public int read(byte[] b, int off, int len)
        throws IOException
    {
        if (current == null) {
            if (!first) {
                return -1;
            }

            ContentSource next = (ContentSource) source.nextSource();

            if (next == null) {
                return -1;
            }

            first = false;
            current = next.getStream();
        }

        int totalRead = 0;

        for (;;) {
            // Each pass asks only for what is still missing from the caller's window, writing
            // after the bytes already copied.
            int numRead = current.read(b, off + totalRead, len - totalRead);

            if (numRead >= 0) {
                totalRead += numRead;
                if (totalRead == len) {
                    return totalRead;
                }
            } else {
                ContentSource next = (ContentSource) source.nextSource();

                if (next == null) {
                    current = null;
                    // Bytes already copied are returned before the end is signalled. For example,
                    // 5 bytes followed by exhaustion returns 5, and the next call returns -1.
                    return totalRead < 1 ? -1 : totalRead;
                }

                current = next.getStream();
            }
        }
    }
}
