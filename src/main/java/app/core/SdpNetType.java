package app.core;

/**
 * Represents the network type in an SDP document.
 */
 public abstract class SdpNetType {

    /**
     * Gets the network type.
     */
    public static String getNetworkType() {
        // Always "IN", the SDP network type for the Internet.
        return "IN";
    }

}
