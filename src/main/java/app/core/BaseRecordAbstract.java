package app.core;

/**
 * Adds no members to BaseEntity; it only gives an abstract type that cannot be instantiated.
 */
public abstract class BaseRecordAbstract extends BaseEntity {
}
