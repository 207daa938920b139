package app.core;

/**
 * An entry of one of the twelve room lists MainActivity keeps (rooms .. rooms12).
 */
public class ChatEntry {
}
