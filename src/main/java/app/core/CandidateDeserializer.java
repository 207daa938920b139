/*
 * Copies one key/value pair into a candidate through the library serializer; any exception is
 * dropped and the pair skipped.
 */
package app.core;

import fm.icelink.Candidate;
import fm.icelink.Serializer;

public final class CandidateDeserializer extends CallbackBase<Candidate> {
	@Override
 	public void onDeserialized(Candidate candidate, String key, String value) {
		try {
			Serializer.deserializeCandidateCallback(candidate, key, value);
		}
		catch (Exception ex) {
		}
 	}
}
