package app.core;

import fm.icelink.SDPEncryptionKey;

/**
 * Represents a prompting encryption key SDP encryption key.
 */
public class PromptEncryptionKey extends SDPEncryptionKey {

    /**
     * Initializes a new instance of the {@link PromptEncryptionKey} class.
     */
    public PromptEncryptionKey () {
    }

    @Override
    protected String getMethodAndValue () {
		// A fixed method token with no key value, as in an SDP k=prompt line.
		return "prompt";
	}
}
