package app.core;

import fm.icelink.ICECandidate;
import fm.icelink.ICEUdpHostCandidate;
import fm.icelink.ICEUdpPeerReflexiveCandidate;
import fm.icelink.ICEUdpRelayedCandidate;
import fm.icelink.ICEUdpServerReflexiveCandidate;

/**
 * String constants and resolver for ICE candidate type identifiers.
 */
public abstract class CandidateTypes {
    /**
     * Determines the string type identifier for a candidate instance.
     */
    public static String getCandidateType(ICECandidate candidate) {
        // A null or unsupported candidate fails every instanceof test, so it reaches the
        // Exception. That Exception is rethrown unchecked.
        try {
            if (candidate instanceof ICEUdpHostCandidate) {
                return hostType();
            } else if (candidate instanceof ICEUdpServerReflexiveCandidate) {
                return serverReflexiveType();
            } else if (candidate instanceof ICEUdpPeerReflexiveCandidate) {
                return peerReflexiveType();
            } else if (candidate instanceof ICEUdpRelayedCandidate) {
                return relayType();
            } else {
                throw new Exception("Only host, server reflexive, peer reflexive, and relayed " +
                        "candidates are supported by ICE.");
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * The host type identifier.
     */
    public static String hostType() {
        // These tokens are the ICE candidate type names used in SDP, so they must not change.
        return "host";
    }

    /**
     * The peer reflexive type identifier.
     */
    public static String peerReflexiveType() {
        return "prflx";
    }

    /**
     * The relayed type identifier.
     */
    public static String relayType() {
        return "relay";
    }

    /**
     * The server reflexive type identifier.
     */
    public static String serverReflexiveType() {
        return "srflx";
    }

    /**
     * Throws the given Throwable unchanged, so checked exceptions escape without a throws clause.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
