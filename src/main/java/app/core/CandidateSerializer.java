package app.core;

import java.util.HashMap;

import fm.icelink.Candidate;
import fm.icelink.Serializer;

public final class CandidateSerializer extends SerializeCallback<Candidate> {
    @Override
    public void serialize(Candidate obj, HashMap<String, String> fields) {
        // An exception is swallowed, and the map keeps whatever entries were added before it.
        try {
            Serializer.serializeCandidateCallback(obj, fields);
        } catch (Exception ex) {
        }
    }
}
