/*
 * Base for parsers that turn a JSON response string into a T: subclasses implement parse and can
 * use the helpers to read the response envelope at Root, then the first element of its System
 * array. The status and checksum helpers each walk that same path and read one field from it. A
 * missing key there makes org.json's getters throw JSONException, which is caught, printed and
 * mapped to false, 0 or null.
 */
package unnamed;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ApiResponseParser is a base class for parsing a json string into a corresponding Object
 */
public abstract class ApiResponseParser<T> {

  public abstract T parse(String responseString);

  /**
   * Only null and the zero-length string count as empty; a string of spaces is not empty.
   */
  public boolean isStringNullOrEmpty(String str) {
    if (str == null) {
      return true;
    }

    if ("".equals(str)) {
      return true;
    }

    return false;
  }

  /**
   * True only when Status reads as the text "200"; any other status, or any missing step in the
   * path, gives false.
   */
  public boolean isApiStatusNormal(JSONObject rootResponseObject) {
    try {
      if (rootResponseObject.getJSONObject("Root") == null) {
        return false;
      }
      if (rootResponseObject.getJSONObject("Root").getJSONArray(
          "System") == null) {
        return false;
      }
      if (rootResponseObject.getJSONObject("Root").getJSONArray("System")
          .getJSONObject(0) == null) {
        return false;
      }

      // Check 'Status' only
      if (rootResponseObject.getJSONObject("Root").getJSONArray("System")
          .getJSONObject(0).getString("Status").equals("200")) {
        return true;
      } else {
        return false;
      }

    } catch (JSONException e) {
      e.printStackTrace();
    }

    return false;
  }

  /**
   * Parses Status as an int, so "404" gives 404; a missing path also gives 0, so callers cannot
   * tell it apart from a literal status of 0.
   */
  public int getApiStatus(JSONObject rootResponseObject) {
    try {
      if (rootResponseObject.getJSONObject("Root") == null) {
        return 0;
      }
      if (rootResponseObject.getJSONObject("Root").getJSONArray(
          "System") == null) {
        return 0;
      }
      if (rootResponseObject.getJSONObject("Root").getJSONArray("System")
          .getJSONObject(0) == null) {
        return 0;
      }

      // Return 'Status' directly
      return Integer.parseInt(rootResponseObject.getJSONObject("Root")
          .getJSONArray("System").getJSONObject(0).getString("Status"));

    } catch (JSONException e) {
      e.printStackTrace();
    }

    return 0;
  }

  /**
   * Reads the Check field from the same first System element, or null when any step of the path is
   * missing.
   */
  public String getApiChecksum(JSONObject rootResponseObject) {
    try {
      if (rootResponseObject.getJSONObject("Root") == null) {
        return null;
      }
      if (rootResponseObject.getJSONObject("Root").getJSONArray(
          "System") == null) {
        return null;
      }
      if (rootResponseObject.getJSONObject("Root").getJSONArray("System")
          .getJSONObject(0) == null) {
        return null;
      }

      return rootResponseObject.getJSONObject("Root")
          .getJSONArray("System").getJSONObject(0).getString("Check");

    } catch (JSONException e) {
      e.printStackTrace();
    }

    return null;
  }

  /**
   * Null for an empty or null path, a null root, a missing key, a non-array value, an empty array
   * or a non-object first element; here the JSONException is dropped without printing.
   */
  public JSONObject getFirstObjectInArrayByPath(String path,
      JSONObject rootObject) {
    if (isStringNullOrEmpty(path) || rootObject == null) {
      return null;
    }

    final JSONArray array;
    try {
      array = rootObject.getJSONArray(path);
      if (array.length() == 0) {
        return null;
      } else {
        return array.getJSONObject(0);
      }
    } catch (JSONException e) {
    }
    return null;
  }
}
