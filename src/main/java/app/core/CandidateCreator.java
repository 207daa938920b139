/*
 * Supplies new candidate objects through a no-argument function, returning null instead of
 * propagating any creation exception.
 */
package app.core;

import fm.EmptyFunction;
import fm.icelink.Candidate;
import fm.icelink.Serializer;

public final class CandidateCreator extends EmptyFunction { 
	@Override
 	public Object invoke() {
		return create();
 	}

	public Candidate create() {
		try {
			return Serializer.createCandidate();
		}
		catch (Exception ex) {
			return null;
		}
	} 	
}
