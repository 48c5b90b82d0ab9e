/*
 * Static helpers that merge and copy GalvoBex confs, read them from three JSON layouts and write
 * them back, and format domain labels. fromJson tries the current layout with a flags key first,
 * then one keyed by uastring or uachoice, then the oldest with a flag key; the last two pass their
 * legacy flag int through encodeFlags. toJson always writes flags, so its output is read back by
 * the first branch. Every conf these helpers create is an EditableGalvoBex.
 */
package app.galvobex;

import app.bookmarks2.HtmlEscaper;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import app.upgrade.UserAgentUpgrade;

import app.util.CodecUtils;
import app.util.UserAgentUtils;

public abstract class GalvoBexUtils {
    /**
     * A conf takes part only when bit 1 is set and on; if either side fails that, the other is
     * returned unchanged, which can be null. Otherwise site1 wins: the user agent comes from site1
     * unless its choice is -1000, all flags start as site1's, and text size is site1's unless 0.
     */
    public static GalvoBex mergeGalvoBex(GalvoBex site1, GalvoBex site2) {
        if (site1 == null || !site1.isJavascriptEnabled()) {
            return site2;
        }
        if (site2 == null || !site2.isJavascriptEnabled()) {
            return site1;
        }
        EditableGalvoBex merged = new EditableGalvoBex();
        merged.setJavascriptEnabled(true);
        if (site1.getUserAgentChoice() == -1000) {
            merged.setUserAgentChoice(site2.getUserAgentChoice());
            merged.setCustomUserAgent(site2.effectiveUserAgent(null));
        } else {
            merged.setUserAgentChoice(site1.getUserAgentChoice());
            merged.setCustomUserAgent(site1.effectiveUserAgent(null));
        }
        // This raw copy replaces the bit 1 written above, but site1 passed the bit-1 check, so it
        // stays on.
        merged.setFlagValue(site1.getFlagValue());
        merged.setEnabledFlagValue(site1.getEnabledFlagValue());
        // Only cookies, images, plugins, location, popups and the third-party level are filled
        // from site2 when site1 left them unset; ads, autoplay and the other levels come from
        // site1 alone.
        if (!merged.hasCookies() && site2.hasCookies()) {
            merged.setCookies(site2.cookiesOr(false));
        }
        if (!merged.hasImages() && site2.hasImages()) {
            merged.setImages(site2.imagesOr(false));
        }
        if (!merged.hasPlugins() && site2.hasPlugins()) {
            merged.setPlugins(site2.pluginsOr(false));
        }
        if (!merged.hasLocation() && site2.hasLocation()) {
            merged.setLocation(site2.locationOr(false));
        }
        if (!merged.hasPopups() && site2.hasPopups()) {
            merged.setPopups(site2.popupsOr(false));
        }
        // Level 0 means neither third-party bit is set in site1.
        if (merged.getThirdPartyLevel() == 0 && site2.getThirdPartyLevel() != 0) {
            merged.setThirdPartyLevel(site2.getThirdPartyLevel());
        }
        if (site1.textSizeOr(0) != 0) {
            merged.setTextSize(site1.textSizeOr(0));
        } else {
            merged.setTextSize(site2.textSizeOr(0));
        }
        return merged;
    }

    // Converts the legacy two-bits-per-setting value into an enabled mask (outParams[0]) and values (outParams[1]).
    public static void encodeFlags(int oldFlags, int[] outParams) {
        if (outParams == null || outParams.length < 2 || oldFlags == 0) {
            return;
        }
        int bits = 0;
        int newFlags = oldFlags >> 2;
        if (newFlags == 0) {
            outParams[0] = (oldFlags & 2) != 0 ? 1 : 0;
            outParams[1] = (oldFlags & 1) != 0 ? 1 : 0;
            return;
        }
        int mask = 0;
        if ((oldFlags & 3) != 0) {
            mask = 0 | ((oldFlags & 2) != 0 ? 1 : 0);
            bits = 0 | ((oldFlags & 1) != 0 ? 1 : 0);
        }
        int mask2 = mask;
        int bits2 = bits;
        if ((newFlags & 3) != 0) {
            mask2 |= (newFlags & 2) != 0 ? 2 : 0;
            bits2 |= (newFlags & 1) != 0 ? 2 : 0;
        }
        int newFlags2 = oldFlags >> 4;
        if ((newFlags2 & 3) != 0) {
            mask2 |= (newFlags2 & 2) != 0 ? 4 : 0;
            // Inverted: the value bit 4 is set when the old value bit is 0.
            bits2 |= (newFlags2 & 1) != 0 ? 0 : 4;
        }
        int newFlags3 = oldFlags >> 6;
        if ((newFlags3 & 3) != 0) {
            mask2 |= (newFlags3 & 2) != 0 ? 8 : 0;
            bits2 |= (newFlags3 & 1) != 0 ? 8 : 0;
        }
        int newFlags4 = oldFlags >> 8;
        if ((newFlags4 & 3) != 0) {
            mask2 |= (newFlags4 & 2) == 0 ? 0 : 16;
            bits2 |= (newFlags4 & 1) == 0 ? 0 : 16;
        }
        int newFlags5 = oldFlags >> 10;
        if ((newFlags5 & 3) != 0) {
            mask2 |= (newFlags5 & 2) != 0 ? 32 : 0;
            bits2 |= (newFlags5 & 1) == 0 ? 0 : 32;
        }
        int newFlags6 = oldFlags >> 12;
        if ((newFlags6 & 3) != 0) {
            // newFlags6 is all bits from 12 up, not one pair: 3 gives 128 set and on, 2 gives 64
            // set and on, any other non-zero low pair gives 64 set and off.
            if (newFlags6 == 3) {
                mask2 |= 128;
                bits2 |= 128;
            } else {
                int mask3 = mask2 | 64;
                bits2 |= newFlags6 != 2 ? 0 : 64;
                mask2 = mask3;
            }
        }
        outParams[0] = mask2;
        outParams[1] = bits2;
    }

    /**
     * Copies every field through the setters, so the custom user agent is normalized again and a
     * text size of 0 or less becomes 0.
     */
    public static EditableGalvoBex copyGalvoBex(GalvoBex site) {
        EditableGalvoBex copy = new EditableGalvoBex();
        copy.setCustomUserAgent(site.effectiveUserAgent(null));
        copy.setUserAgentChoice(site.getUserAgentChoice());
        copy.setEnabledFlagValue(site.getEnabledFlagValue());
        copy.setFlagValue(site.getFlagValue());
        copy.setTextSize(site.textSizeOr(0));
        return copy;
    }

    public static String normalizeUrl(String url) {
        return CodecUtils.toUnicodeDomain(url);
    }

    public static String formatLabel(String url) {
        String unicode = normalizeUrl(url);
        // The label is the url itself when conversion yields null, empty or the same string;
        // otherwise it is the url followed by the converted form in parentheses.
        return (unicode == null || unicode.isEmpty() || unicode.equals(url)) ? url : String.format(Locale.ROOT, "%s (%s)", url, unicode);
    }

    public static String encodeDomain(String str) {
        return HtmlEscaper.INSTANCE.encodeDomain(str);
    }

    public static GalvoBex fromFlagJson(JSONObject object) {
        if (!object.has("flag")) {
            return null;
        }
        EditableGalvoBex conf = new EditableGalvoBex();
        // The legacy uac and ua pair is mapped to a preset by UserAgentUpgrade; the custom user
        // agent is kept only when UserAgentUtils accepts the returned preset id.
        unnamed.Pair2 preset = UserAgentUpgrade.presetFor(object.optInt("uac"), object.optString("ua"));
        conf.setUserAgentChoice(((Integer) preset.first).intValue());
        if (UserAgentUtils.isValidPresetId((Integer) preset.first)) {
            conf.setCustomUserAgent((String) preset.second);
        }
        int[] flags = new int[2];
        encodeFlags(object.optInt("flag", 0), flags);
        conf.setEnabledFlagValue(flags[0]);
        conf.setFlagValue(flags[1]);
        return conf;
    }

    public static GalvoBex fromUaJson(JSONObject object) {
        if (!object.has("uastring") && !object.has("uachoice")) {
            return null;
        }
        EditableGalvoBex conf = new EditableGalvoBex();
        conf.setUserAgentChoice(object.optInt("uachoice", -1000));
        // The empty default makes setCustomUserAgent store null.
        conf.setCustomUserAgent(object.optString("uastring", ""));
        int[] flags = new int[2];
        // No textsize is read in this layout; a missing flag key gives 0, which encodeFlags skips,
        // so both masks stay 0.
        encodeFlags(object.optInt("flag", 0), flags);
        conf.setEnabledFlagValue(flags[0]);
        conf.setFlagValue(flags[1]);
        return conf;
    }

    public static GalvoBex fromFlagsJson(JSONObject object) {
        if (!object.has("flags")) {
            return null;
        }
        EditableGalvoBex conf = new EditableGalvoBex();
        conf.setUserAgentChoice(object.optInt("uachoice", -1000));
        conf.setCustomUserAgent(object.optString("uastring", ""));
        // The current layout stores both masks directly, with no conversion.
        conf.setEnabledFlagValue(object.optInt("enabled", 0));
        conf.setTextSize(object.optInt("textsize", 0));
        conf.setFlagValue(object.optInt("flags", 0));
        return conf;
    }

    public static GalvoBex fromJson(JSONObject obj) {
        if (obj == null || obj.length() == 0) {
            return null;
        }
        // The order matters: an object holding both flags and flag is read as the current layout.
        GalvoBex galvoBex = fromFlagsJson(obj);
        if (galvoBex != null) {
            return galvoBex;
        }
        GalvoBex galvoBex2 = fromUaJson(obj);
        if (galvoBex2 != null) {
            return galvoBex2;
        }
        return fromFlagJson(obj);
    }

    /**
     * Null, empty or malformed input gives null. Parse errors go to logging.Logger.printError.
     */
    public static GalvoBex parseGalvoBex(String str) {
        if (str != null && !str.isEmpty()) {
            try {
                JSONObject obj = new JSONObject(str);
                return fromJson(obj);
            } catch (JSONException e) {
                logging.Logger.printError(e);
                return null;
            }
        }
        return null;
    }

    /**
     * Writes only non-default fields, but always writes flags, so a blank conf becomes {"flags":0}
     * and reads back through fromFlagsJson as a blank conf; on a JSONException the object built so
     * far is returned.
     */
    public static JSONObject toJson(GalvoBex site) {
        JSONObject obj = new JSONObject();
        try {
            String ua = site.effectiveUserAgent(null);
            if (ua != null && !ua.isEmpty()) {
                obj.put("uastring", ua);
            }
            if (site.getUserAgentChoice() != -1000) {
                obj.put("uachoice", site.getUserAgentChoice());
            }
            if (site.getEnabledFlagValue() != 0) {
                obj.put("enabled", site.getEnabledFlagValue());
            }
            if (site.textSizeOr(0) != 0) {
                obj.put("textsize", site.textSizeOr(0));
            }
            obj.put("flags", site.getFlagValue());
            return obj;
        } catch (JSONException e) {
            logging.Logger.printError(e);
            return obj;
        }
    }

    public static String toJsonString(GalvoBex site) {
        return toJson(site).toString();
    }
}
