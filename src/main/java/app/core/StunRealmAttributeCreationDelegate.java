/*
 * Builds a STUN REALM attribute from the creation args for the delegate-based attribute factory.
 * If creation throws, it returns null instead of passing the exception on.
 */
package app.core;

import fm.icelink.STUNAttribute;
import fm.icelink.STUNAttributeCreationArgs;
import fm.icelink.STUNAttributeCreationDelegate;

public final class StunRealmAttributeCreationDelegate extends STUNAttributeCreationDelegate {
    public StunRealmAttributeCreationDelegate() {
        
    }
    
    @Override
    public STUNAttribute invoke(STUNAttributeCreationArgs args) {
        try {
            return STUNAttribute.createSTUNRealmAttribute(args);
        } catch(java.lang.Exception ex) {
            return null;
        }
    }
}
