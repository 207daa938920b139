package app.core;

/**
 * Raised once a TURN allocation refresh has ended, after its success or failure.
 */
public class RefreshCompleteArgs extends StateBase
{
}
