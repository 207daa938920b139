package app.core;

/**
 * Arguments of a failed notify.
 */
public class ErrorEvent extends ErrorResult {
}
