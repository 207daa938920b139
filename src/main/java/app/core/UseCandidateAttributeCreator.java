/*
 * Creates a STUN use-candidate attribute from the creation args. It returns null instead of
 * propagating any exception the factory throws.
 */
package app.core;

import fm.icelink.STUNAttribute;
import fm.icelink.STUNAttributeCreationArgs;
import fm.icelink.STUNAttributeCreationDelegate;

public final class UseCandidateAttributeCreator extends STUNAttributeCreationDelegate{
    @Override
    public STUNAttribute invoke(final STUNAttributeCreationArgs args){
        try{
            return STUNAttribute.createSTUNUseCandidateAttribute(args);
        }
        catch(final Exception ex){
            return null;
        }
    }
}
