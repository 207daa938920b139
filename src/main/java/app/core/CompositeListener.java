/*
 * Interface combining ContextSource and BaseListener into one type, with no members of its own.
 */
package app.core;

public interface CompositeListener extends ContextSource, BaseListener
{
}
