package app.core;

/**
 * Adds no members to StateBase; unlike BaseRecordAbstract, it can be instantiated directly.
 */
public class RecordBase extends StateBase {
}
