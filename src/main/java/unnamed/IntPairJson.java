package unnamed;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Pair class for mapping string to int with json support
 *
 */
public class IntPairJson extends Pair {
  public IntPairJson() {}

  /**
   * Expects an array such as ["name", 3]. Throws JSONException for non-arrays, fewer than two
   * elements, or a second element that cannot be read as an int.
   */
  public IntPairJson(final String s) throws JSONException {
    // Try read and parse JSONArray from string
    JSONArray json = new JSONArray(s);
    readPairFromJson(json);
  }

  // Read key-value from JSONArray
  private void readPairFromJson(final JSONArray obj) throws JSONException {
    setKey(obj.getString(0));
    setValue(obj.getInt(1));
  }
}
