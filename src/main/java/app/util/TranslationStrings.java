/*
 * Collects the translation panel's UI strings, resolved in the app's chosen language, into a JSON
 * object and encodes it as single-line Base64 of its UTF-8 bytes. buildStringsJson runs that
 * encoding and decodes the result back through TranslationJsonCodec to get plain JSON text.
 */
package app.util;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.Base64;

import app.bookmarks2.TranslationJsonCodec;
import app.di.AppAccessor;
import app.resources.ids.ResourceIds;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public abstract class TranslationStrings {

    /** Base64 encoded JSON of the localized translation UI strings. */
    public static String encodeStringsBase64(Context context) {
        String lang = AppAccessor.getPreferences().getAppLanguage();
        // With no language preference (null or empty), strings resolve in the current
        // configuration's locale.
        if (!TextUtils.isEmpty(lang)) {
            // A copy of the configuration is changed, not the live one, and
            // createConfigurationContext gives a context whose getString returns strings in the
            // chosen language without changing the caller's context.
            Configuration config = new Configuration(context.getResources().getConfiguration());
            DefaultSettings.updateLocale(context, config, lang);
            context = context.createConfigurationContext(config);
        }
        // LinkedHashMap iterates in insertion order, so keys are handed to JSONObject in the order
        // they are listed below.
        Map<String, String> map = new LinkedHashMap<>();
        map.put("panelTitle", context.getString(ResourceIds.translate_panel_title));
        map.put("targetLanguage", context.getString(ResourceIds.target_language));
        map.put("provider", context.getString(ResourceIds.translate_provider));
        map.put("autoTranslateSite", context.getString(ResourceIds.auto_translate_site));
        map.put("translate", context.getString(ResourceIds.translate));
        // Cancel comes from the platform's own string resources rather than the app's.
        map.put("cancel", context.getString(android.R.string.cancel));
        map.put("restoreOriginal", context.getString(ResourceIds.restore_original));
        map.put("translationStartFailed", context.getString(ResourceIds.translation_start_failed));
        map.put("translationFailed", context.getString(ResourceIds.translation_failed));
        map.put("translationPaused", context.getString(ResourceIds.translation_paused));
        map.put("openTranslationSettings", context.getString(ResourceIds.open_translation_settings));
        map.put("settingsDragHint", context.getString(ResourceIds.settings_drag_hint));
        map.put("providerTestIdle", context.getString(ResourceIds.provider_test_idle));
        map.put("providerTestTesting", context.getString(ResourceIds.provider_test_testing));
        map.put("providerTestSuccess", context.getString(ResourceIds.provider_test_success));
        map.put("providerTestError", context.getString(ResourceIds.provider_test_error));
        map.put("translationLoading", context.getString(ResourceIds.translation_loading));
        map.put("translationComplete", context.getString(ResourceIds.translation_complete));
        map.put("displayMode", context.getString(ResourceIds.display_mode));
        map.put("translationOnly", context.getString(ResourceIds.translation_only));
        map.put("bilingual", context.getString(ResourceIds.bilingual));
        JSONObject json = new JSONObject(map);
        byte[] bytes = json.toString().getBytes(StandardCharsets.UTF_8);
        // NO_WRAP leaves out line breaks, so the whole payload is one unbroken line.
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    /** JSON of the strings, decoded back from the Base64 form. */
    public static String buildStringsJson(Context context) {
        String base64 = encodeStringsBase64(context);
        // The result is only as correct as the codec's decoding of this exact Base64 form; both
        // sides must agree on UTF-8 JSON.
        Map<String, String> map = TranslationJsonCodec.codec.decodeToMap(base64);
        return new JSONObject(map).toString();
    }
}
