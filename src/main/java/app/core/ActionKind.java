package app.core;

/**
 * The kind of a scheduled action.
 */
public enum ActionKind {
    Normal
}
