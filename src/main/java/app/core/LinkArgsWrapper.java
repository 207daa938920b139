package app.core;

/**
 * Arguments of a failed WebSocket open.
 */
public class LinkArgsWrapper extends ExchangeResult {
}
