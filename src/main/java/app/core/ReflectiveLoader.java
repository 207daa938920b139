package app.core;

/**
 * Loads a class by its name. The app reaches its obfuscated store and constants (package o) this
 * way, under names built at the call sites.
 */
public class ReflectiveLoader {

    public static Class<?> loadClass(String name) throws ClassNotFoundException {
        return Class.forName(name);
    }
}
