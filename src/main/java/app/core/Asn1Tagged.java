/*
 * Marker interface with no methods; implementing types only gain the type.
 */
package app.core;

public interface Asn1Tagged
{
}
