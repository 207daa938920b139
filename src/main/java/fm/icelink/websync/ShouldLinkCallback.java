package fm.icelink.websync;

/**
 * A ShouldLinkCallback decides whether a link should be made.
 */
public class ShouldLinkCallback {

    /**
     * Decides whether a link should be made; the default allows every link.
     * @param args The link arguments.
     */
    public boolean shouldLink(ShouldLinkArgs args) {
        // Subclasses override this and return false to refuse a link.
        return true;
    }

}
