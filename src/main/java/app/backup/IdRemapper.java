/*
 * Rewrites stored item ids through an old-to-new id map, for single ids, comma-separated id lists
 * and JSON objects keyed by id.
 */
package app.backup;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public abstract class IdRemapper {

    /**
     * Negative ids pass through unchanged. Positive ids are looked up, giving null when unmapped.
     * Zero always gives null, which callers treat as dropping the id.
     */
    public static Integer remapId(int id, Map<Integer, Integer> idsMapping) {
        if (id < 0) {
            return id;
        }
        if (id > 0) {
            return idsMapping.get(id);
        }
        return null;
    }

    /**
     * Order of first appearance is kept and duplicates after remapping are removed. With the map
     * {3→7, 5→7}, the input "3, 5,x,3,-1" gives "7,-1": " 5" is trimmed, "x" is ignored, and both
     * 3 and 5 collapse to 7.
     */
    public static String remapIdList(String input, Map<Integer, Integer> idsMapping) {
        if (input == null || input.isEmpty()) {
            return "";
        }

        Set<Integer> uniqueIds = new LinkedHashSet<>();
        for (String idStr : input.split(",")) {
            try {
                int oldId = Integer.parseInt(idStr.trim());
                Integer newId = remapId(oldId, idsMapping);
                if (newId != null) {
                    uniqueIds.add(newId);
                }
            } catch (NumberFormatException e) {
                // ignore
            }
        }

        StringBuilder sb = new StringBuilder();
        for (int id : uniqueIds) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(id);
        }
        return sb.toString();
    }

    /**
     * Values are copied as strings. If two old keys map to the same new key, only the first one
     * met in iteration keeps its value. Dropped ids lose their entries.
     */
    public static String remapJsonKeys(String json, Map<Integer, Integer> idsMapping) {
        if (json == null || json.isEmpty()) {
            return "";
        }
        try {
            JSONObject inputMap = new JSONObject(json);
            JSONObject outputMap = new JSONObject();
            Iterator<String> keys = inputMap.keys();
            while (keys.hasNext()) {
                String keyStr = keys.next();
                // A non-numeric key throws here, and the outer catch then returns the whole input
                // unchanged.
                int oldId = Integer.parseInt(keyStr);
                Integer newId = remapId(oldId, idsMapping);
                if (newId == null) {
                    continue;
                }
                String newKey = String.valueOf(newId);
                if (!outputMap.has(newKey)) {
                    outputMap.put(newKey, inputMap.optString(keyStr, ""));
                }
            }
            return outputMap.toString();
        } catch (Exception e) {
            return json;
        }
    }

}
