package app.core;

import fm.EmptyFunction;

/**
 * Makes the HTTP transfer the message channels send with, through CreateTransportFunction; an
 * HttpTransport when that gives none.
 */
public abstract class TransportFactory {
    private static EmptyFunction<HttpTransportBase> creator;

    public static HttpTransportBase createTransfer() {
        if (creator == null) {
            creator = new CreateTransportFunction();
        }
        HttpTransportBase transfer = creator.invoke();
        return transfer != null ? transfer : createTransport();
    }

    static HttpTransportBase createTransport() {
        return new HttpTransport();
    }
}
