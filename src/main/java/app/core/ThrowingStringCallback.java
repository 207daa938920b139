package app.core;

import java.lang.reflect.InvocationTargetException;

/** Told a result string; its work may fail on the reflective store calls. */
public interface ThrowingStringCallback {

    void onResult(String result) throws IllegalAccessException, NoSuchFieldException, NoSuchMethodException,
            InvocationTargetException;
}
