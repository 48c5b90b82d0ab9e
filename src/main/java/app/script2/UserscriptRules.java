/*
 * Parses and writes the optional JSON that carries a script's own runAt and pattern lists, each
 * list kept as a raw string. parse returns null for null, empty or malformed input and logs only
 * the exception class name. Missing keys give runAt 0 and empty strings. toJson returns null when
 * nothing is set and leaves runAt out when it is 0.
 */
package app.script2;

import org.json.JSONException;
import org.json.JSONObject;

import logging.Logger;

public class UserscriptRules {

	public int runAt;
	public String matches;
	public String excludeMatches;
	public String includes;
	public String excludes;

	public static UserscriptRules parse(String json) {
		if (json == null || json.isEmpty()) {
			return null;
		}
		try {
			JSONObject jsonObject = new JSONObject(json);
			UserscriptRules result = new UserscriptRules();
			// optString yields "" for a missing key, so parsed lists are empty strings, not null.
			// A runAt of 0 counts as unset, and ScriptPattern then uses the content's value
			// instead.
			result.setRunAt(jsonObject.optInt("runAt", 0));
			result.setMatches(jsonObject.optString("matches"));
			result.setExcludeMatches(jsonObject.optString("excludeMatches"));
			result.setIncludes(jsonObject.optString("includes"));
			result.setExcludes(jsonObject.optString("excludes"));
			return result;
		} catch (Exception e) {
			Logger.warn("Invalid userscript JSON (%s)", e.getClass().getSimpleName());
		}
		return null;
	}

	public static String toJson(UserscriptRules rules) {
		// An object with every field at its default serialises to null rather than "{}".
		if (rules == null || (rules.runAt == 0 && rules.matches == null && rules.excludeMatches == null && rules.includes == null && rules.excludes == null)) {
			return null;
		}
		try {
			JSONObject object = new JSONObject();
			if (rules.getRunAt() != 0) {
				object.put("runAt", rules.getRunAt());
			}
			// org.json's put removes the key when the value is null, so only the lists that are
			// set appear in the output.
			object.put("matches", rules.getMatches());
			object.put("excludeMatches", rules.getExcludeMatches());
			object.put("includes", rules.getIncludes());
			object.put("excludes", rules.getExcludes());
			return object.toString();
		} catch (JSONException e) {
			Logger.warn("Invalid userscript JSON (%s)", e.getClass().getSimpleName());
		}
		return null;
	}

	public String getExcludeMatches() {
		return excludeMatches;
	}

	public String getExcludes() {
		return excludes;
	}

	public String getIncludes() {
		return includes;
	}

	public String getMatches() {
		return matches;
	}

	public int getRunAt() {
		return runAt;
	}

	public void setExcludeMatches(String excludeMatches) {
		this.excludeMatches = excludeMatches;
	}

	public void setExcludes(String excludes) {
		this.excludes = excludes;
	}

	public void setIncludes(String includes) {
		this.includes = includes;
	}

	public void setMatches(String matches) {
		this.matches = matches;
	}

	public void setRunAt(int runAt) {
		this.runAt = runAt;
	}
}
