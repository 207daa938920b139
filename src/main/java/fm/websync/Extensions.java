package fm.websync;

import java.util.ArrayList;
import java.util.HashMap;

import app.core.JsonUtil;
import app.core.ListAccess;
import app.core.MapUtil;
import app.core.StateBase;

/**
 * Collection of Extension base values.
 */
public class Extensions extends StateBase {
    // Dictionary.
    private HashMap<String, String> map;

    /**
     * The map starts empty and no setter can replace it, so every getter below can rely on a
     * non-null map.
     */
    public Extensions(){
        setMap(new HashMap<String, String>());
    }

    //region Properties

    /**
     * The number of extensions currently in the collection.
     */
    public int getCount() { return MapUtil.size(getMap());}

    /**
     * Gets the map of extension names to JSON values.
     */
    private HashMap<String, String> getMap() {
        return this.map;
    }

    /**
     * Gets the names of the extensions.
     */
    public ArrayList<String> getNames() {

        ArrayList<String> result = new ArrayList<String>();
        // Returns a fresh list; changing it does not change the stored extensions.
        ListAccess.addAll(result, MapUtil.keySet(getMap()));
        return result;
    }

    /**
     * The get a single extension value in a JSON format.
     *
     *
     * @param name The name of the extension to get.
     *
     * @return Returns a valid JSON token representing the extension value or null if the extension is not defined.
     */
    public String getValueJson(String name){


        // A null value is never stored, because null removes the entry, so null here always means
        // the name is absent.
        return getMap().containsKey(name)? (String) MapUtil.ensureMap( getMap()).get(name) : null;
    }

    //endregion Properties

    //region Methods

    private void setMap(HashMap<String, String> map){ this.map = map;}

    /**
     * Sets a single extension.
     *
     * @param name  The name of the extension.
     *
     * @param value The JSON value of the extension.
     *
     * @param validate Whether the value is checked to be valid JSON.
     *
     */
    public void setValueJson(String name, String value, boolean validate) {

        try {
            // A null value removes the extension. Removing an absent name does nothing but still
            // marks the collection dirty.
            if (value == null) {
                if (getMap().containsKey(name)) {

                    MapUtil.removeKey( getMap(), name);
                }
            } else {
                // With validate false, the string is stored without parsing.
                if (validate && !JsonUtil.parseJson(value)) {
                    throw new Exception("The value is not valid JSON.");
                }

                MapUtil.ensureMap( getMap()).put(name, value);
            }

            super.setIsDirty(true);
        } catch (Throwable t) {
            // The invalid-JSON Exception leaves this method undeclared through rethrow.
            throw rethrow(t);
        }
    }
    public void setValueJson(String name, String value){

        setValueJson(name, value, true);
    }

    // Throws the given throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
