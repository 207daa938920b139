package app.core;

/**
 * How StringUtils compares text: ordinal (exact) or ignoring case.
 */
public enum StringComparison
{
    Ordinal,
    OrdinalIgnoreCase,
    CurrentCultureIgnoreCase,
    InvariantCultureIgnoreCase
}
