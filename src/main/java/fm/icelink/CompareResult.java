package fm.icelink;

/**
 * The result of a comparer: the first argument sorts before (Negative), with (Equal) or after
 * (Positive) the second.
 */
public enum CompareResult
{
    Negative,
    Equal,
    Positive
}
