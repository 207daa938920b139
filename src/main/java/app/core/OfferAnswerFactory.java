/*
 * Creates a fresh OfferAnswer through Serializer.createOfferAnswer each time it is invoked, and
 * returns null instead of propagating any Exception from creating it.
 */
package app.core;

import fm.EmptyFunction;
import fm.icelink.OfferAnswer;
import fm.icelink.Serializer;

public final class OfferAnswerFactory extends EmptyFunction<OfferAnswer> {
    @Override
    public OfferAnswer invoke() {
        return create();
    }

    public OfferAnswer create() {
        try {
            final OfferAnswer result = Serializer.createOfferAnswer();
            return result;
        } catch (Exception ignored) {
            return null;
        }
    }
}
