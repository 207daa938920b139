/*
 * Applies one deserialized key/value pair to an icelink Candidate through the library Serializer;
 * any exception from that call is caught and dropped.
 */
package app.core;

import fm.icelink.Candidate;
import fm.icelink.Serializer;

public final class CandidateSerializerCallback extends CallbackBase<Candidate>
{
    @Override
    public void onDeserialized(Candidate instance, String key, String value)
    {
        try {
            Serializer.deserializeCandidateCallback(instance, key, value);
        }
        catch (Exception ignored) {
        }
    }
}
