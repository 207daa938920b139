package app.core;

import fm.icelink.SDPAttribute;

/**
 * Represents a property SDP attribute.
 */
public class SdpPropertyAttribute extends SDPAttribute {

    /**
     * Initializes a new instance of the {@link SdpPropertyAttribute} class.
     *
     */
    public SdpPropertyAttribute() {
    }

    /**
     * Parses and creates a property SDP attribute.
     *
     * @param value the value of the SDP property attribute.
     * @return the SDP property attribute.
     */
    public static SdpPropertyAttribute parse(String value) {
        // Ignores value. Every call returns a new attribute that stores no state.
        return new SdpPropertyAttribute();
    }



    /**
     * Gets the value of the SDP property attribute.
     */
    @Override
    protected String getValue() {

        // Always null, because parse stores nothing from its input, whatever the property.
        return null;
    }




}
