/*
 * IOException that keeps an optional cause in its own field and reports it from getCause, instead
 * of passing it to the superclass constructor. With the one-argument constructor, getCause returns
 * null, and initCause does not change what getCause reports.
 */
package app.core;

import java.io.IOException;

public class WrappedIOException extends IOException {

    // FIELDS /////////////////////////////////////////////////////////////////////////////////////////////////////////

    private Throwable cause;

    // CONSTRUCTORS ///////////////////////////////////////////////////////////////////////////////////////////////////

    WrappedIOException(String message) {
        super(message);
    }

    WrappedIOException(String message, Throwable cause) {
        super(message);
        this.cause = cause;
    }

    // GETTERS & SETTERS //////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public Throwable getCause() {
        return cause;
    }
}
