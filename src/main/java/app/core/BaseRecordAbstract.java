package app.core;

/**
 * Adds no members to StateBase; it only gives an abstract type that cannot be instantiated.
 */
public abstract class BaseRecordAbstract extends StateBase {
}
