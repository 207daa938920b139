package app.core;

import fm.NullableInteger;

/**
 * Server advice (Bayeux): hosts to use, the interval before the next connect, and how to
 * reconnect.
 */
public class AdviceOptions extends SerializableBase {
    private String[] hosts;
    private NullableInteger interval = new NullableInteger();
    private ReconnectAdviceBox reconnectAdvice = new ReconnectAdviceBox();

    public String[] getHosts() {
        return hosts;
    }

    public void setHosts(String[] value) {
        hosts = value;
        super.setIsDirty(true);
    }

    public NullableInteger getInterval() {
        return interval;
    }

    public void setInterval(NullableInteger value) {
        interval = value;
        super.setIsDirty(true);
    }

    public ReconnectAdviceBox getReconnectAdvice() {
        return reconnectAdvice;
    }

    public void setReconnectAdvice(ReconnectAdviceBox value) {
        reconnectAdvice = value;
        super.setIsDirty(true);
    }
}
