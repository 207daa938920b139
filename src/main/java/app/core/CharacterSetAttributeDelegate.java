/*
 * SDP attribute factory callback that builds a character-set attribute from the creation
 * arguments, and returns null instead of passing on any exception the library throws.
 */
package app.core;

import fm.icelink.SDPAttribute;
import fm.icelink.SDPAttributeCreationArgs;
import fm.icelink.SDPAttributeCreationDelegate;

public final class CharacterSetAttributeDelegate extends SDPAttributeCreationDelegate {
    @Override public SDPAttribute invoke(SDPAttributeCreationArgs args) {
        try {
            return SDPAttribute.createSDPCharacterSetAttribute(args);
        } catch(Exception ignored) {}
        return null;
    }
}
