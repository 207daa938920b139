package app.core;

import fm.icelink.ASN1ObjectIdentifier;

public class ObjectIdentifierUtil {
    public static long[] getOidCommonName() {
        // A new array is built on each call, so a caller that changes it does not affect other
        // callers.
        return new long[]{2, 5, 4, 3};
    }

    public static boolean areEqual(long[] oid1, long[] oid2) {
        return ASN1ObjectIdentifier.areEqual(oid1, oid2);
    }
}
