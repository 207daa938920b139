package app.core;

import fm.EmptyFunction;

final class SessionProvider extends EmptyFunction {
    @Override
    public Object invoke() {
        return loadSession();
    }

    /**
     * Returns null when the registry lookup throws; both paths return the same variable.
     */
    public ClientSession loadSession() {
        ClientSession session = null;
        try {
            session = BayeuxCodec.newClientSession();
        } catch (Exception e) {
            return session;
        }
        return session;
    }
}
