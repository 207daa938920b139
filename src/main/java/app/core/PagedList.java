/*
 * Gives GenericFlaggedBase bound to NotifyRequest a class name of its own, adding no members.
 */
package app.core;

public class PagedList extends GenericFlaggedBase<NotifyRequest> {}
