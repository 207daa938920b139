package app.core;

/**
 * Adds no members to BaseEntity; unlike BaseRecordAbstract, it can be instantiated directly.
 */
public class RecordBase extends BaseEntity {
}
