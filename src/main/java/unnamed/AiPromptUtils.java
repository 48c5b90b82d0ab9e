/*
 * Static helpers for configuring chat-model providers and building prompts. getProviderOrder lists
 * provider keys in a region-dependent order, getProviderConfig turns each key into a display name,
 * base URL and comma-separated model list, and getApiKeyUrl maps a base URL's host back to the
 * page where a key is obtained. buildSystemPrompt picks either a webpage-grounded prompt or a
 * fixed answerer prompt. extractVariables and isValidVariable find the {{...}} placeholders a
 * prompt may use, with webpageVariableMode choosing which set is allowed. getErrorMessage turns a
 * connection TestResult into a localized message.
 */
package unnamed;

import app.bookmarks2.UrlHelper;
import android.content.Context;

import com.launchdarkly.eventsource.UnsuccessfulResponseException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import app.util.BuildConfig;

public abstract class AiPromptUtils {

    /**
     * Returns null for null or non-http input and for any host not listed. Matching is on the
     * exact host name, so a host that differs by a subdomain also gets null. Every host here is
     * also a base URL host in getProviderConfig, so each built-in provider maps to a key page.
     */
    public static String getApiKeyUrl(String url) {
        if (url != null && UrlHelper.INSTANCE.isHttpScheme(url)) {
            String hostname = UrlHelper.INSTANCE.getHostname(url);
            if ("api.openai.com".equals(hostname)) {
                return "https://platform.openai.com/api-keys";
            } else if ("ark.cn-beijing.volces.com".equals(hostname)) {
                return "https://console.volcengine.com/ark/region:ark+cn-beijing/apiKey?apikey=%7B%7D";
            } else if ("openrouter.ai".equals(hostname)) {
                return "https://openrouter.ai/settings/provisioning-keys";
            } else if ("dashscope.aliyuncs.com".equals(hostname)) {
                return "https://bailian.console.aliyun.com/?tab=model#/api-key";
            } else if ("api.deepseek.com".equals(hostname)) {
                return "https://platform.deepseek.com/api_keys";
            } else if ("api.siliconflow.cn".equals(hostname)) {
                return "https://cloud.siliconflow.cn/account/ak";
            } else if ("api.anthropic.com".equals(hostname)) {
                return "https://console.anthropic.com/account/keys";
            } else if ("generativelanguage.googleapis.com".equals(hostname)) {
                return "https://aistudio.google.com/app/apikey";
            }
        }
        return null;
    }

    /**
     * A BuiltInPromptKey always gets the webpage prompt, whatever builtInVariables holds.
     * Otherwise a null or empty list yields the fixed expert-answerer prompt at the end.
     */
    public static String buildSystemPrompt(ItemKey itemKey, List builtInVariables) {
        if (itemKey instanceof BuiltInPromptKey) {
            return buildWebpagePrompt((BuiltInPromptKey) itemKey);
        }
        if (builtInVariables != null && !builtInVariables.isEmpty()) {
            Iterator iterator = builtInVariables.iterator();
            if (iterator.hasNext()) {
                CastFailure.raise(iterator.next());
                throw null;
            }
            return "Act as an Expert Answerer. Follow these rules:\n\n1. Concisely answer the core question within 3 sentences. Prioritize clarity.\n2. Match the user's language (e.g., respond in Chinese if asked in Chinese).\n3. Structure answers when answering professional content.\n4. Omit polite filler, disclaimers, or redundant content.\n\nStay strictly on-task."
                    .concat("\n\nYou have access to the following tools:\n\nYou should always think about what to do.");
        }
        return "Act as an Expert Answerer. Follow these rules:\n\n1. Concisely answer the core question within 3 sentences. Prioritize clarity.\n2. Match the user's language (e.g., respond in Chinese if asked in Chinese).\n3. Structure answers when answering professional content.\n4. Omit polite filler, disclaimers, or redundant content.\n\nStay strictly on-task.";
    }

    /**
     * Builds a fresh ProviderConfig on every call for one of the keys from getProviderOrder; any
     * key not listed returns null, and a null providerName throws NullPointerException from the
     * string switch. Models is one comma-separated string, e.g. two model ids for DEEPSEEK. Base
     * URLs and models are the same in every region.
     */
    public static ProviderConfig getProviderConfig(String providerName) {
        ProviderConfig providerConfig;
        // Same region test as getProviderOrder, so display names and ordering agree. It only
        // changes the names of the three region-specific providers.
        final boolean isCN = BuildConfig.isCompact() || RegionUtils.isChina();
        switch (providerName) {
            case "BYTEDANCE": {
                providerConfig = new ProviderConfig();
                providerConfig.setName(isCN ? "字节火山引擎" : "ByteDance");
                providerConfig.setBaseUrl("https://ark.cn-beijing.volces.com/api/v3");
                providerConfig.setModels("deepseek-v3-250324,deepseek-r1-250120");
                return providerConfig;
            }
            case "ALIYUN": {
                providerConfig = new ProviderConfig();
                providerConfig.setName(isCN ? "阿里云百炼" : "AlibabaCloud");
                providerConfig.setBaseUrl("https://dashscope.aliyuncs.com/compatible-mode/v1");
                providerConfig.setModels("deepseek-v3,deepseek-r1");
                return providerConfig;
            }
            case "SILICONFLOW": {
                providerConfig = new ProviderConfig();
                providerConfig.setName(isCN ? "硅基流动" : "SiliconFlow");
                providerConfig.setBaseUrl("https://api.siliconflow.cn/v1");
                providerConfig.setModels("deepseek-ai/DeepSeek-V3,deepseek-ai/DeepSeek-R1,Qwen/Qwen3-8B");
                return providerConfig;
            }
            case "DEEPSEEK": {
                providerConfig = new ProviderConfig();
                providerConfig.setName("DeepSeek");
                providerConfig.setBaseUrl("https://api.deepseek.com");
                providerConfig.setModels("deepseek-chat,deepseek-reasoner");
                return providerConfig;
            }
            case "CHATGPT": {
                providerConfig = new ProviderConfig();
                providerConfig.setName("ChatGPT");
                providerConfig.setBaseUrl("https://api.openai.com/v1");
                providerConfig.setModels("gpt-4.1-mini,o4-mini,o3");
                return providerConfig;
            }
            case "OPENROUTER": {
                providerConfig = new ProviderConfig();
                providerConfig.setName("OpenRouter");
                providerConfig.setBaseUrl("https://openrouter.ai/api/v1");
                providerConfig.setModels("deepseek/deepseek-chat-v3-0324:free,deepseek/deepseek-r1:free,google/gemini-2.0-flash-exp:free");
                return providerConfig;
            }
            case "GEMINI": {
                providerConfig = new ProviderConfig();
                providerConfig.setName("Google Gemini");
                providerConfig.setBaseUrl("https://generativelanguage.googleapis.com/v1beta/openai/");
                providerConfig.setModels("gemini-2.0-flash,gemini-1.5-pro");
                return providerConfig;
            }
            case "CLAUDE": {
                providerConfig = new ProviderConfig();
                providerConfig.setName("Claude");
                providerConfig.setBaseUrl("https://api.anthropic.com/v1/");
                providerConfig.setModels("claude-3-7-sonnet-20250219");
                return providerConfig;
            }
        }
        return null;
    }

    public static String[] getProviderOrder() {
        // A restricted region gets an empty array, so no provider is offered there.
        if (RegionUtils.isRestricted()) {
            return new String[0];
        }
        final boolean isCN = BuildConfig.isCompact() || RegionUtils.isChina();
        // Both orders hold the same eight keys after a leading empty entry and differ only in
        // ranking: region-local providers first for the compact or China case, the others first
        // otherwise.
        return isCN ? new String[]{"", "BYTEDANCE", "ALIYUN", "DEEPSEEK", "SILICONFLOW", "OPENROUTER", "CHATGPT", "GEMINI", "CLAUDE"} : new String[]{"", "CHATGPT", "OPENROUTER", "GEMINI", "CLAUDE", "BYTEDANCE", "ALIYUN", "DEEPSEEK", "SILICONFLOW"};
    }

    /**
     * Appends the fixed instructions, then Link, Title and Content lines only for fields that are
     * non-null and non-empty; with all three empty the text ends at the "The webpage is as
     * follows" line. The {{user_language}} placeholder is written literally and nothing here
     * replaces it. Content gets no trailing newline.
     */
    public static String buildWebpagePrompt(BuiltInPromptKey webpage) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("You're a proficient AI assistant skilled in concise, on-point responses. Please follow the following principles:\n");
        stringBuilder.append("1. Ground answers in the provided webpage, allowing minor thematic tangents but avoiding irrelevance. If info is missing, note gaps clearly.\n");
        stringBuilder.append("2. Match the user's language ({{user_language}}) and tone precisely.\n");
        stringBuilder.append("3. Prioritize clarity: lead with direct answers, add context only if critical.\n");
        stringBuilder.append("\n");
        stringBuilder.append("The webpage is as follows:\n");
        if (webpage.getUrl() != null && !webpage.getUrl().isEmpty()) {
            stringBuilder.append("Link: ").append(webpage.getUrl()).append("\n");
        }
        if (webpage.getTitle() != null && !webpage.getTitle().isEmpty()) {
            stringBuilder.append("Title: ").append(webpage.getTitle()).append("\n");
        }
        if (webpage.getContent() != null && !webpage.getContent().isEmpty()) {
            stringBuilder.append("Content:\n").append(webpage.getContent());
        }
        return stringBuilder.toString();
    }

    /**
     * Returns 1 if any of the three webpage placeholders is an exact list element, else 0. The
     * value 1 matches the webpage case of isValidVariable, and 0 its default case.
     */
    public static int webpageVariableMode(List<String> list) {
        if (list == null || list.isEmpty()) {
            return 0;
        }
        if (list.contains("{{webpage_url}}") || list.contains("{{webpage_title}}") || list.contains("{{webpage_content}}")) {
            return 1;
        }
        return 0;
    }

    /**
     * Scans left to right for {{...}} pairs and returns each distinct accepted placeholder once,
     * braces included, in order of first appearance. An unclosed {{ ends the scan, and null or
     * empty text gives an empty list.
     */
    public static List<String> extractVariables(String promptText, int variableMode) {
        ArrayList<String> variables = new ArrayList<>();
        if (promptText == null || promptText.isEmpty()) {
            return variables;
        }
        final int length = promptText.length();
        int startPos = 0;

        while (true) {
            final int start = promptText.indexOf("{{", startPos);
            if (start < 0) {
                break;
            }

            final int end = promptText.indexOf("}}", start + 2);
            if (end < 0) {
                break;
            }

            // When several {{ precede the same }}, the last one is used. For "{{a {{input}}" the
            // first {{ is at 0 and }} at 11, lastIndexOf finds {{ at 4, and the substring 4..13 is
            // "{{input}}" rather than the whole text.
            final int nextStart = promptText.lastIndexOf("{{", end);
            final int validStart = (nextStart > start) ? nextStart : start;

            // Skips an empty pair such as "{{}}", where validStart + 2 equals end.
            if (validStart + 2 < end) {
                final String variable = promptText.substring(validStart, end + 2);
                if (isValidVariable(variable, variableMode) && !variables.contains(variable)) {
                    variables.add(variable);
                }
            }

            // Resumes after the closing braces, so a "}}" is never reused and every pass moves
            // forward.
            startPos = end + 2;
            if (startPos >= length) {
                break;
            }
        }

        return variables;
    }

    /**
     * A space rejects the placeholder in every mode. Modes 0, 2 and any unknown mode accept only
     * {{input}}. Mode 1 accepts only the three webpage placeholders and not {{input}}.
     */
    public static boolean isValidVariable(String variable, int mode) {
        if (variable.indexOf(' ') >= 0) {
            return false;
        }

        switch (mode) {
            case 1:
                return "{{webpage_title}}".equals(variable) ||
                        "{{webpage_url}}".equals(variable) ||
                        "{{webpage_content}}".equals(variable);
            case 2:
                return "{{input}}".equals(variable);
            case 0:
            default:
                return "{{input}}".equals(variable);
        }
    }

    /**
     * An absent key and an explicit JSON null both give null here instead of the exception
     * getString would throw. A null object, or a null or empty name, also gives null.
     */
    public static String optStringOrNull(JSONObject jS, String name) throws JSONException {
        if (jS == null || name == null || name.isEmpty() || jS.isNull(name)) {
            return null;
        }
        return jS.getString(name);
    }

    /**
     * Null context or result returns null. Codes 101 to 104 map to fixed auth, rate-limit, quota
     * and model-not-found strings.
     */
    public static String getErrorMessage(Context context, TestResult testResult) {
        if (context == null || testResult == null) {
            return null;
        }
        switch (testResult.getCode()) {
            case 101:
                return context.getString(ResourceIds7.errorAuth);
            case 102:
                return context.getString(ResourceIds7.errorRateLimit);
            case 103:
                return context.getString(ResourceIds7.errorQuota);
            case 104:
                return context.getString(ResourceIds7.errorModelNotFound);
            default:
                Throwable cause = testResult.getCause();
                // For any other code, an UnsuccessfulResponseException cause yields the
                // HTTP-response message with its status code and body. Every other cause falls
                // back to the generic message built from testResult's own message.
                if (cause instanceof UnsuccessfulResponseException) {
                    UnsuccessfulResponseException unsuccessfulResponseException = (UnsuccessfulResponseException) cause;
                    // "Empty" is the fallback text passed to StringUtils.orDefault for the
                    // response body.
                    return context.getString(ResourceIds7.errorHttpResponse, Integer.valueOf(unsuccessfulResponseException.getCode()), StringUtils.orDefault(unsuccessfulResponseException.getResponse(), "Empty"));
                }
                return context.getString(ResourceIds7.errorGeneric, StringUtils.orDefault(testResult.getMessage(), "Unknow error"));
        }
    }
}
