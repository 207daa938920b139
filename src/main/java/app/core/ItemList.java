/*
 * Gives EntityList bound to NotifyRequest a class name of its own, adding no members.
 */
package app.core;

public class ItemList extends EntityList<NotifyRequest> {}
