package app.core;

import fm.icelink.SDPAttribute;

/**
 * Represents a marker SDP attribute.
 */
public class SdpMarkerAttribute extends SDPAttribute {

    /**
     * Initializes a new instance of the {@link SdpMarkerAttribute} class.
     */
    public SdpMarkerAttribute() {

    }

    /**
     * Parses and creates a marker SDP attribute.
     *
     * @param value the value of the SDP marker attribute.
     * @return the SDP marker attribute.
     */
    public static SdpMarkerAttribute parse(String value) {
        // Ignores value. Every call returns a new attribute that stores no state.
        return new SdpMarkerAttribute();
    }

    /**
     * Gets the value of the SDP marker attribute.
     */
    @Override
    protected String getValue() {

        // Always null, because parse stores nothing from its input.
        return null;
    }




}
