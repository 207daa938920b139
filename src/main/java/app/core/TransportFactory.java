package app.core;

import fm.EmptyFunction;

/**
 * Makes the HTTP transfer the message channels send with, through CreateTransportFunction; an
 * HttpTransport when that gives none.
 */
public abstract class TransportFactory {
    private static EmptyFunction<HttpTransport2> creator;

    public static HttpTransport2 createTransfer() {
        if (creator == null) {
            creator = new CreateTransportFunction();
        }
        HttpTransport2 transfer = creator.invoke();
        return transfer != null ? transfer : createTransport();
    }

    static HttpTransport2 createTransport() {
        return new HttpTransport();
    }
}
