package app.core;

import fm.EmptyFunction;
import fm.icelink.Candidate;
import fm.icelink.Serializer;

public final class CandidateFactory extends EmptyFunction<Candidate> {
    @Override
    public Candidate invoke() {
        // Returns null when the serializer throws.
        try {
            return Serializer.createCandidate();
        } catch (Exception ex) {
            return null;
        }
    }
}
