/*
 * Gson type token for a HashMap of string keys to string values, keeping the owning main activity.
 */
package app.core;

import com.google.gson.reflect.TypeToken;
import com.telsavik.telsavik.MainActivity;

import java.util.HashMap;

public class MainMapTypeToken extends TypeToken<HashMap<String, String>>
{
  final MainActivity activity;
  
  public MainMapTypeToken(final MainActivity owner)
  {
    super();
    
    activity = owner;
  }
}
