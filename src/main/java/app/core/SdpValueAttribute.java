package app.core;

import fm.icelink.SDPAttribute;

/**
 * Represents a value SDP attribute.
 */
public class SdpValueAttribute extends SDPAttribute {

    /**
     * Initializes a new instance of the {@link SdpValueAttribute} class.
     *
     */
    public SdpValueAttribute() {
    }

    /**
     * Parses and creates a value SDP attribute.
     *
     * @param value the value of the SDP value attribute.
     * @return the SDP value attribute.
     */
    public static SdpValueAttribute parse(String value) {
        // Ignores value. Every call returns a new attribute that stores no state.
        return new SdpValueAttribute();
    }

    /**
     * Gets the value of the SDP value attribute.
     */
    @Override
    protected String getValue() {

        // Always null, because parse stores nothing from its input.
        return null;
    }




}
