package app.core;

/**
 * The reply an exchange received.
 */
public class ExchangeResponse {
}
