/*
 * Captures the generic type HashMap<String, Boolean> for Gson through the superclass type
 * argument, and keeps the ServiceMessageHandler it was given.
 */
package app.core;

import com.google.gson.reflect.TypeToken;
import com.telsavik.telsavik.MainActivity;

import java.util.HashMap;

public class BooleanMapTypeToken extends TypeToken<HashMap<String, Boolean>> {

    final MainActivity.ServiceMessageHandler type;

    public BooleanMapTypeToken(MainActivity.ServiceMessageHandler type) {
        this.type = type;
    }
}
