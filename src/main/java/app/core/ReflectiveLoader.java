package app.core;

/**
 * Loads a class by its name. The app reaches its obfuscated store and constants (package o) this
 * way, under names built at the call sites. The callers declare only the reflective exceptions,
 * so a missing class leaves here unchecked (as the ClassNotFoundException itself).
 */
public class ReflectiveLoader {

    public static Class<?> loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw ReflectiveLoader.<RuntimeException>rethrow(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
