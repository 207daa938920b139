package app.core;

import com.google.gson.reflect.TypeToken;
import com.telsavik.telsavik.MainActivity;

import java.util.HashMap;

/**
 * Gson type of the room map MainActivity keeps in its preferences.
 */
public class RoomMapTypeToken extends TypeToken<HashMap<String, String>>
{
  final MainActivity activity;

  public RoomMapTypeToken(final MainActivity owner)
  {
    super();
    activity = owner;
  }
}
