/*
 * GenericResultBase specialized for NotifyRequest, with no members of its own.
 */
package app.core;

public class ItemHolder extends GenericResultBase<NotifyRequest> {
}
