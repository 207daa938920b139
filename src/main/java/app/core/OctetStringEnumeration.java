/*
 * Walks owner.elements in order from index 0. Call hasMoreElements first, because nextElement past
 * the end throws ArrayIndexOutOfBoundsException, and elements must be non-null.
 */
package app.core;

import java.util.Enumeration;

class OctetStringEnumeration implements Enumeration {

    int index;
    final OctetStringSequence owner;

    OctetStringEnumeration(OctetStringSequence octetString) {
        this.owner = octetString;
        this.index = 0;
    }

    @Override
    public boolean hasMoreElements() {
        return index < owner.elements.length;
    }

    @Override
    public Object nextElement() {
        return owner.elements[index++];
    }
}
