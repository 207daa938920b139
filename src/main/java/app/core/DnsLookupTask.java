package app.core;

import fm.DoubleAction;

import java.net.InetAddress;

/**
 * Resolves a DNS name on its own thread and hands the callback the addresses found, as text, with
 * the caller's state. A name that cannot be resolved gives an empty array.
 */
public class DnsLookupTask extends Thread {

    private final String dnsName;
    private final DoubleAction<String[], Object> callback;
    private final Object state;

    public DnsLookupTask(String dnsName, DoubleAction<String[], Object> callback, Object state) {
        this.dnsName = dnsName;
        this.callback = callback;
        this.state = state;
        setDaemon(true);
    }

    @Override
    public void run() {
        String[] addresses;
        try {
            InetAddress[] found = InetAddress.getAllByName(dnsName);
            addresses = new String[found.length];
            for (int i = 0; i < found.length; i++) {
                addresses[i] = found[i].getHostAddress();
            }
        } catch (Exception e) {
            addresses = new String[0];
        }
        callback.invoke(addresses, state);
    }
}
