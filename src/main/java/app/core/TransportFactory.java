package app.core;

import fm.EmptyFunction;

/**
 * Makes the HTTP transfer the message channels send with. The creator can be replaced; by default
 * it makes an HttpTransport.
 */
public abstract class TransportFactory {
    private static EmptyFunction<HttpTransport2> creator;

    public static EmptyFunction<HttpTransport2> getCreator() {
        return creator;
    }

    public static void setCreator(EmptyFunction<HttpTransport2> value) {
        creator = value;
    }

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
