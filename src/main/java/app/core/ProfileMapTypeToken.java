package app.core;

import com.google.gson.reflect.TypeToken;
import com.telsavik.telsavik.MainActivity;

import java.util.HashMap;

/**
 * Gson type of the profile map MainActivity keeps in its preferences.
 */
public class ProfileMapTypeToken extends TypeToken<HashMap<String, String>>
{
  final MainActivity activity;

  public ProfileMapTypeToken(final MainActivity owner)
  {
    super();
    activity = owner;
  }
}
