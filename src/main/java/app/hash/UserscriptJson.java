/*
 * Converts between JSON text and raw string lists and maps. The parsers tolerate null, empty and
 * malformed input, and log parse failures by exception class name only. The writers skip null or
 * empty entries and return null rather than an empty array or object, so an empty collection
 * written out and read back gives an empty list or a null map.
 */
package app.hash;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import logging.Logger;

public abstract class UserscriptJson {
  /**
   * Never returns null: null, empty or invalid JSON gives an empty list. optString turns
   * non-string elements into strings.
   */
  public static List parseStringList(String json) {
    List list = new ArrayList();
    if ((json != null) && !json.isEmpty()) {
      try {
        JSONArray array = new JSONArray(json);
        int size = array.length();
        for (int i = 0; i < size; i++)
          list.add(array.optString(i));
      }
      catch (Exception e) {
        Logger.i("Invalid userscript JSON (%s)", e.getClass().getSimpleName());
      }
    }
    return list;
  }

  /**
   * Lists are concatenated with json1 first and duplicates kept. If either side is null or empty,
   * the other is parsed alone; if both are, the result is an empty list.
   */
  public static List mergeStringLists(String json1, String json2) {
    if ((json1 == null) || json1.isEmpty()) {
      if ((json2 == null) || json2.isEmpty())
        json1 = null;
      else
        json1 = json2;

      return parseStringList(json1);
    }

    if ((json2 == null) || json2.isEmpty())
      return parseStringList(json1);

    List result = new ArrayList();
    result.addAll(parseStringList(json1));
    result.addAll(parseStringList(json2));
    return result;
  }

  /**
   * Unlike parseStringList, null or empty input returns null, while invalid JSON returns an empty
   * map.
   */
  public static HashMap parseStringMap(String json) {
    if ((json == null) || json.isEmpty())
      return null;

    HashMap map = new HashMap();
    try {
      JSONObject object = new JSONObject(json);
      Iterator keys = object.keys();
      while (keys.hasNext()) {
        String key = (String) keys.next();
        map.put(key, object.optString(key));
      }
    }
    catch (Exception e) {
      Logger.i("Invalid userscript JSON (%s)", e.getClass().getSimpleName());
    }

    return map;
  }

  public static String toJsonArray(List list) {
    if ((list == null) || list.isEmpty())
      return null;

    JSONArray array = new JSONArray();
    for (Object value : list) {
      String string = (String) value;
      if ((string != null) && !string.isEmpty())
        array.put(string);
    }

    if (array.length() == 0)
      return null;

    return array.toString();
  }

  public static String toJsonObject(Map map) {
    if ((map == null) || map.isEmpty())
      return null;

    JSONObject object = new JSONObject();
    Iterator entries = map.entrySet().iterator();
    while (entries.hasNext()) {
      Map.Entry e = (Map.Entry) entries.next();
      String key = (String) e.getKey();
      String value = (String) e.getValue();
      // Entries whose key or value is null or empty are dropped. If nothing remains, the method
      // returns null at the end.
      if ((key != null) && !key.isEmpty() && (value != null) && !value.isEmpty()) {
        try {
          object.put(key, value);
        }
        catch (Exception e2) {
          Logger.i("Invalid userscript JSON (%s)", e2.getClass().getSimpleName());
        }
      }
    }

    if (object.length() == 0)
      return null;

    return object.toString();
  }
}
