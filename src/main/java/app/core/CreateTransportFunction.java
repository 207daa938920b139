/*
 * Function that returns a new HttpTransportBase from TransportFactory on each invoke, or null when
 * creation throws an Exception.
 */
package app.core;

import fm.EmptyFunction;

final class CreateTransportFunction extends EmptyFunction {
    @Override
    public Object invoke() {
        return createTransport();
    }

    public final HttpTransportBase createTransport() {
        try {
            return TransportFactory.createTransport();
        } catch (Exception ex) {
            return null;
        }
    }
}
