package fm.icelink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TransportAddressTest {

    @Test
    public void classifiesPrivateLinkLocalAndAnyAddresses() {
        assertTrue(TransportAddress.isPrivate("10.1.2.3"));
        assertTrue(TransportAddress.isPrivate("172.31.255.1"));
        assertFalse(TransportAddress.isPrivate("172.32.0.1"));
        assertTrue(TransportAddress.isPrivate("192.168.0.1"));
        assertFalse(TransportAddress.isPrivate("8.8.8.8"));
        assertTrue(TransportAddress.isPrivate("fd12:3456::1"));
        assertFalse(TransportAddress.isPrivate("2001:db8::1"));

        assertTrue(TransportAddress.isLinkLocal("169.254.10.20"));
        assertTrue(TransportAddress.isLinkLocal("fe80::1%eth0"));
        assertFalse(TransportAddress.isLinkLocal("fec0::1"));

        assertTrue(TransportAddress.isAny("0.0.0.0"));
        assertTrue(TransportAddress.isAny("::"));
        assertFalse(TransportAddress.isAny("127.0.0.1"));

        assertTrue(TransportAddress.isIPAddress("[::1]"));
        assertFalse(TransportAddress.isIPAddress("256.1.1.1"));
        assertFalse(TransportAddress.isIPAddress("example"));
        assertEquals("fe80::1", TransportAddress.sanitizeIPAddress("[fe80::1%3]"));

        assertEquals("255.255.240.0", TransportAddress.maskFromPrefixLength(20));
        ICELocalAddress local = new ICELocalAddress("192.168.1.20", "255.255.255.0", 1000000L);
        assertTrue(local.isLocalAddress("192.168.1.200"));
        assertFalse(local.isLocalAddress("192.168.2.20"));
    }
}
