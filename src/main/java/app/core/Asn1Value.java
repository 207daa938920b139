/*
 * Declares a single method returning an Asn1Object as the value's context.
 */
package app.core;

public interface Asn1Value
{
	Asn1Object getContext();
}
