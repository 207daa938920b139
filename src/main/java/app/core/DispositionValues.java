package app.core;

public abstract class DispositionValues {

    /**
     * Returns the fixed token "inline"; this class defines no other disposition value.
     */
    public static String inline()
    {
        return "inline";
    }
}
