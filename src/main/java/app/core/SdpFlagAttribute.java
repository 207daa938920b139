package app.core;

import fm.icelink.SDPAttribute;

/**
 * Represents a flag SDP attribute.
 */
public class SdpFlagAttribute extends SDPAttribute {

    /**
     * Initializes a new instance of the {@link SdpFlagAttribute} class.
     */
    public SdpFlagAttribute() {
    }

    /**
     * Parses and creates a flag SDP attribute.
     *
     * @param value the value of the SDP flag attribute.
     * @return the SDP flag attribute.
     */
    public static SdpFlagAttribute parse(String value) {
        // Ignores value. Every call returns a new attribute that stores no state.
        return new SdpFlagAttribute();
    }

    /**
     * Gets the value of the SDP flag attribute.
     */
    @Override
    protected String getValue() {

        // Always null, because parse stores nothing from its input.
        return null;
    }




}
