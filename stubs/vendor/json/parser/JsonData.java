// Stand-in for the app's outside JSON parser, which no registry here serves: a JSON object read
// from a string, handed on to org.json, which Android ships.
package vendor.json.parser;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonData {
    private final JSONObject json;

    public JsonData(String text) throws JSONException {
        json = new JSONObject(text);
    }

    public String getString(String key) {
        return json.optString(key);
    }

    public boolean getBoolean(String key) {
        return json.optBoolean(key);
    }

    public int getInt(String key) {
        return json.optInt(key);
    }
}
