package app.core;

import java.io.IOException;
import java.util.Enumeration;

/**
 * Tagged object that is written with an indefinite length.
 */
public class TaggedObjectEncoder extends TaggedObject {
	/**
	 * Create a tagged object.
	 *
	 * @param explicit true if an explicitly tagged object.
	 * @param tagNo the tag number for this object.
	 * @param obj the tagged object.
	 */
    public TaggedObjectEncoder(
        boolean     explicit,
        int         tagNo,
        Asn1Value obj)
    {
		super(explicit, tagNo, obj);
    }

	@Override
	boolean isConstructed() {
		// Explicit tagging always wraps the inner value, so it is constructed. Implicit tagging
		// takes the inner value's form.
		if (constructed) {
			return true;
		}
		else {
			if (explicit) {
				return true;
			}
			else {
				return value.toAsn1Primitive().toDerPrimitive().isConstructed();
			}
		}
    }

	@Override
	int getEncodedLength() throws IOException {
		if(constructed) {
			// Tag plus one length octet. Indefinite-length contents are not counted.
			return LengthUtil.tagSize(tagNo) + 1;
		}
		else {
			int length = value.toAsn1Primitive().encodedLength();

			if (explicit) {
				// With a one-octet tag, a one-octet length and 3 content octets: 1 + 1 + 3 = 5.
				return LengthUtil.tagSize(tagNo) + LengthUtil.lengthSize(length) + length;
			}
			else {
				// header length already in calculation
				length = length - 1;
				return LengthUtil.tagSize(tagNo) + length;
			}
		}
	}

	@Override
	void encode(Asn1OutputStream out) throws IOException {
		// constructed, context-specific tag
		out.writeTag(160, tagNo);
		out.writeLength(128);

		if(!constructed)
		{
			if(!explicit) {
				Enumeration en;

				if (value instanceof ElementsSource) {
					if (value instanceof OctetStringSequence) {
						en = ((OctetStringSequence) value).getElements();
					} else {
						// Wraps other element sources so their contents can be enumerated.
						OctetStringSequence seq = new OctetStringSequence(((ElementsSource) value).getContents());
						en = seq.getElements();
					}

				} else if (value instanceof CollectionSource) {
					en = ((CollectionSource) value).enumerate();
				} else if (value instanceof ConstructedSetNode) {
					en = ((ConstructedSetNode) value).enumerate();
				} else {
					// Any other implicit value type is rejected.
					throw new RuntimeException("not implemented: " + value.getClass().getName());
				}

				while (en.hasMoreElements()) {
					Asn1Value obj = (Asn1Value) en.nextElement();
					out.writeObject(obj);
				}
			}
			else {
				out.writeObject(value);
			}
		}

		// BER closes an indefinite length with an end-of-contents pair of zero octets.
		out.writeLength(0);
		out.writeLength(0);
    }
}
