/*
 * Static helpers for the chat assistant: they map a provider endpoint host to the page where its
 * keys are managed, build provider templates and the ordered provider key list, compose system
 * prompts, turn a ChatStreamResponse into a localized error string, and pick `{{...}}`
 * placeholders out of prompt text. The placeholder helpers work as a chain: getWebpageMode returns
 * 1 when a placeholder list holds any of the three webpage tokens. That mode number is the type
 * that extractPlaceholders hands to isValidPlaceholder to decide which tokens it keeps.
 * buildSystemPrompt hands off to buildWebpagePrompt for a ConfigItem, and none of the methods keep
 * state between calls.
 */
package app.chat;

import app.feed.ConfigItem;

import android.content.Context;

import app.bookmarks2.UrlHelper;

import com.launchdarkly.eventsource.UnsuccessfulResponseException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.resources.ids.ResourceIds;


import app.util.ChannelUtils;

import app.util.BuildConfig;

import com.valmeno.support.utils.StringUtils;

import app.feed.LinkItem;

/**
 * 工具类
 */
public abstract class AssistantUtils {

    /**
     * 获取指定URL的apiKey地址
     * @param apiUrl  服务商接口地址
     * @return   返回apiKey地址
     */
    public static String getApiKeyUrl(String apiUrl) {
        // Only URLs that UrlHelper accepts as an http scheme are looked up. Null or any other
        // input gives null, the same result as a host that is not in the list.
        if (apiUrl != null && UrlHelper.INSTANCE.isHttpScheme(apiUrl)) {
            String key;
            String host = UrlHelper.INSTANCE.getHostname(apiUrl);
            // The match is exact equality against the host string UrlHelper returns, so any host
            // not spelled exactly as one of these, such as another subdomain, ends in the null
            // branch.
            if ("api.openai.com".equals(host)) {
                key = "https://platform.openai.com/api-keys";
            } else if ("ark.cn-beijing.volces.com".equals(host)) {
                key = "https://console.volcengine.com/ark/region:ark+cn-beijing/apiKey?apikey=%7B%7D";
            } else if ("openrouter.ai".equals(host)) {
                key = "https://openrouter.ai/settings/provisioning-keys";
            } else if ("dashscope.aliyuncs.com".equals(host)) {
                key = "https://bailian.console.aliyun.com/?tab=model#/api-key";
            } else if ("api.deepseek.com".equals(host)) {
                key = "https://platform.deepseek.com/api_keys";
            } else if ("api.siliconflow.cn".equals(host)) {
                key = "https://cloud.siliconflow.cn/account/ak";
            } else if ("api.anthropic.com".equals(host)) {
                key = "https://console.anthropic.com/account/keys";
            } else if ("generativelanguage.googleapis.com".equals(host)) {
                key = "https://aistudio.google.com/app/apikey";
            } else {
                key = null;
            }
            return key;
        }
        return null;
    }

    /**
     * Builds the system prompt for answering questions about a webpage.
     */
    public static String buildWebpagePrompt(ConfigItem item) {
        StringBuilder sb = new StringBuilder();
        // The `{{user_language}}` token is left in the text as written; nothing in this method
        // substitutes it.
        sb.append("You're a proficient AI assistant skilled in concise, on-point responses. Please follow the following principles:\n1. Ground answers in the provided webpage, allowing minor thematic tangents but avoiding irrelevance. If info is missing, note gaps clearly.\n2. Match the user's language ({{user_language}}) and tone precisely.\n3. Prioritize clarity: lead with direct answers, add context only if critical.");
        sb.append("\n\n");
        sb.append("The webpage is as follows:\n");
        // Link, title and content are each appended only when non-null and non-empty. An item with
        // none of them ends the prompt right after the heading line, and content gets no trailing
        // newline.
        if (item.getLink() != null && !item.getLink().isEmpty()) {
            sb.append("Link: ");
            sb.append(item.getLink());
            sb.append("\n");
        }
        if (item.getTitle() != null && !item.getTitle().isEmpty()) {
            sb.append("Title: ");
            sb.append(item.getTitle());
            sb.append("\n");
        }
        if (item.getValue() != null && !item.getValue().isEmpty()) {
            sb.append("Content:\n");
            sb.append(item.getValue());
        }
        return sb.toString();
    }

    /**
     * Gets provider template for a specific provider
     * 获取指定服务商模板
     *
     * @param key The provider key (e.g. "DEEPSEEK")
     * @return The provider template object or null if not found
     */
    public static ChatSessionInfo getProviderConfig(String key) {
        // Display names switch to Chinese when either the build or the distribution channel is
        // Chinese. Only three of the eight providers have a localized name.
        boolean chinese = BuildConfig.isChinese() || ChannelUtils.isChinaChannel();
        ChatSessionInfo chatSessionInfo;
        // A switch on a String throws NullPointerException for a null key, and an unknown key
        // reaches default and returns null. Each call builds a new ChatSessionInfo whose title
        // holds the base endpoint and whose models come from a comma-separated string.
        switch (key) {
            case "DEEPSEEK":
                chatSessionInfo = new ChatSessionInfo();
                chatSessionInfo.setName("DeepSeek");
                chatSessionInfo.setTitle("https://api.deepseek.com");
                chatSessionInfo.setModelsFromString("deepseek-chat,deepseek-reasoner");
                break;
            case "SILICONFLOW":
                chatSessionInfo = new ChatSessionInfo();
                chatSessionInfo.setName(chinese ? "硅基流动" : "SiliconFlow");
                chatSessionInfo.setTitle("https://api.siliconflow.cn/v1");
                chatSessionInfo.setModelsFromString("deepseek-ai/DeepSeek-V3,deepseek-ai/DeepSeek-R1,Qwen/Qwen3-8B");
                break;
            case "BYTEDANCE":
                chatSessionInfo = new ChatSessionInfo();
                chatSessionInfo.setName(chinese ? "字节火山引擎" : "ByteDance");
                chatSessionInfo.setTitle("https://ark.cn-beijing.volces.com/api/v3");
                chatSessionInfo.setModelsFromString("deepseek-v3-250324,deepseek-r1-250120");
                break;
            case "ALIYUN":
                chatSessionInfo = new ChatSessionInfo();
                chatSessionInfo.setName(chinese ? "阿里云百炼" : "AlibabaCloud");
                chatSessionInfo.setTitle("https://dashscope.aliyuncs.com/compatible-mode/v1");
                chatSessionInfo.setModelsFromString("deepseek-v3,deepseek-r1");
                break;
            case "CHATGPT":
                chatSessionInfo = new ChatSessionInfo();
                chatSessionInfo.setName("ChatGPT");
                chatSessionInfo.setTitle("https://api.openai.com/v1");
                chatSessionInfo.setModelsFromString("gpt-4.1-mini,o4-mini,o3");
                break;
            case "OPENROUTER":
                chatSessionInfo = new ChatSessionInfo();
                chatSessionInfo.setName("OpenRouter");
                chatSessionInfo.setTitle("https://openrouter.ai/api/v1");
                chatSessionInfo.setModelsFromString("deepseek/deepseek-chat-v3-0324:free,deepseek/deepseek-r1:free,google/gemini-2.0-flash-exp:free");
                break;
            case "GEMINI":
                chatSessionInfo = new ChatSessionInfo();
                chatSessionInfo.setName("Google Gemini");
                chatSessionInfo.setTitle("https://generativelanguage.googleapis.com/v1beta/openai/");
                chatSessionInfo.setModelsFromString("gemini-2.0-flash,gemini-1.5-pro");
                break;
            case "CLAUDE":
                chatSessionInfo = new ChatSessionInfo();
                chatSessionInfo.setName("Claude");
                chatSessionInfo.setTitle("https://api.anthropic.com/v1/");
                chatSessionInfo.setModelsFromString("claude-3-7-sonnet-20250219");
                break;
            default:
                chatSessionInfo = null;
        }
        return chatSessionInfo;
    }

    /**
     * Gets the list of available LLM provider names
     * 获取大模型服务商名称列表
     *
     * @return Array of provider names
     */
    public static String[] getProviderNames() {
        // A restricted channel gets an empty array before any locale check is made.
        if (ChannelUtils.isRestrictedChannel()) {
            return new String[]{};
        }
        if (BuildConfig.isChinese() || ChannelUtils.isChinaChannel()) {
            // Both arrays begin with an empty entry, for which getProviderConfig returns null,
            // followed by the same eight keys that getProviderConfig recognizes. Only their order
            // differs between the two locales.
            return new String[]{"", "BYTEDANCE", "ALIYUN", "DEEPSEEK", "SILICONFLOW", "OPENROUTER", "CHATGPT", "GEMINI", "CLAUDE"};
        }
        return new String[]{"", "CHATGPT", "OPENROUTER", "GEMINI", "CLAUDE", "BYTEDANCE", "ALIYUN", "DEEPSEEK", "SILICONFLOW"};
    }

    /**
     * 返回错误提示
     * @param context              上下文
     * @param chatStreamResponse   聊天响应内容
     * @return  返回响应内容中状态对应的错误提示
     */
    public static String getErrorMessage(Context context, ChatStreamResponse chatStreamResponse) {
        if (context != null && chatStreamResponse != null) {
            // ProviderManager sets status 101 for an empty message list, 102 for a missing
            // provider and 103 for a completion with no choices. Any status outside 101 to 104 is
            // treated as a failure and explained from the throwable or the finish reason.
            switch (chatStreamResponse.getStatus()) {
                case 101:
                    return context.getString(ResourceIds.copilot_error_no_message);
                case 102:
                    return context.getString(ResourceIds.copilot_error_missing_provider);
                case 103:
                    return context.getString(ResourceIds.copilot_error_no_result);
                case 104:
                    return context.getString(ResourceIds.copilot_error_missing_webpage);
                default:
                    Throwable throwable = chatStreamResponse.getThrowable();
                    // A non-success HTTP response from the event-source library is reported with
                    // its status code and response body, with "Empty" used for a missing body. Any
                    // other throwable, or none at all, falls through to the finish-reason message.
                    if (throwable instanceof UnsuccessfulResponseException) {
                        UnsuccessfulResponseException exception = (UnsuccessfulResponseException) throwable;
                        return context.getString(ResourceIds.copilot_error_response, exception.getCode(), StringUtils.defaultIfEmpty(exception.getResponse(), "Empty"));
                    }
                    return context.getString(ResourceIds.copilot_error_general, StringUtils.defaultIfEmpty(chatStreamResponse.getFinishReason(), "Unknow error"));
            }
        }
        return null;
    }

    /**
     * Treats an absent key the same as an explicit JSON null, because org.json's isNull is true
     * for both, so neither case throws.
     */
    public static String getOptionalString(JSONObject json, String key) throws JSONException {
        if (json == null || key == null || key.isEmpty() || json.isNull(key)) {
            return null;
        }
        return json.getString(key);
    }

    public static int getWebpageMode(List<String> list) {
        if (list == null || list.isEmpty()) {
            return 0;
        }
        // Returns 1 if at least one of the three webpage tokens is present; other tokens or
        // duplicates do not change the result. For example, a list of `{{input}}` and
        // `{{webpage_url}}` gives 1, while `{{input}}` alone gives 0.
        if (list.contains("{{webpage_url}}") || list.contains("{{webpage_title}}") || list.contains("{{webpage_content}}")) {
            return 1;
        }
        return 0;
    }

    public static String buildSystemPrompt(LinkItem linkItem, List<?> list) {
        // A ConfigItem supplies link, title and content, so it gets the webpage prompt and the
        // list argument is not read.
        if (linkItem instanceof ConfigItem) {
            return buildWebpagePrompt((ConfigItem) linkItem);
        }
        if (list != null && !list.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            sb.append("\n\n");
            sb.append("You have access to the following tools:");
            Iterator<?> it = list.iterator();
            if (it.hasNext()) {
                java.util.Objects.requireNonNull(it.next());
                sb.append("\n- ");
                // Listing tools is not supported: a non-empty tool list always fails here.
                throw null;
            }
            sb.append("\n\n");
            sb.append("You should always think about what to do.");
            return "Act as an Expert Answerer. Follow these rules:\n\n1. Concisely answer the core question within 3 sentences. Prioritize clarity.\n2. Match the user's language (e.g., respond in Chinese if asked in Chinese).\n3. Structure answers when answering professional content.\n4. Omit polite filler, disclaimers, or redundant content.\n\nStay strictly on-task." + sb.toString();
        }
        // When there is no ConfigItem and the list is null or empty, the result is the base
        // answerer prompt with nothing appended.
        return "Act as an Expert Answerer. Follow these rules:\n\n1. Concisely answer the core question within 3 sentences. Prioritize clarity.\n2. Match the user's language (e.g., respond in Chinese if asked in Chinese).\n3. Structure answers when answering professional content.\n4. Omit polite filler, disclaimers, or redundant content.\n\nStay strictly on-task.";
    }

    /**
     * Returns the distinct placeholders in str that are accepted for mode type, as isValidPlaceholder
     * defines it. A null or empty str gives an empty list.
     */
    public static List<String> extractPlaceholders(String str, int type) {
        // The scan runs left to right: each pass finds the next `{{` and then the first `}}` after
        // it. An unmatched `{{` ends the scan and returns what was collected so far.
        ArrayList arrayList = new ArrayList();
        if (str == null || str.isEmpty()) {
            return arrayList;
        }
        int length = str.length();
        int i2 = 0;
        while (i2 < length) {
            int indexOf = str.indexOf("{{", i2);
            if (indexOf >= 0) {
                int indexOf2 = str.indexOf("}}", indexOf + 2);
                if (indexOf2 < 0) {
                    return arrayList;
                }
                // If another `{{` lies between the start and the closing braces, the token starts
                // at the last one. In "a{{b{{input}}" the opening braces are at 1 and 4 and the
                // closing ones at 11, so the candidate is substring(4, 13), "{{input}}".
                int lastIndexOf = str.lastIndexOf("{{", indexOf2);
                if (lastIndexOf <= indexOf) {
                    lastIndexOf = indexOf;
                }
                // Empty braces are skipped: for "{{}}" the start is 0 and the close is 2, and the
                // test 0 + 2 < 2 fails.
                if (lastIndexOf + 2 < indexOf2) {
                    String substring = str.substring(lastIndexOf, indexOf2 + 2);
                    // Repeated tokens are added once, so the list keeps the order in which each
                    // token first appears.
                    if (isValidPlaceholder(substring, type) && !arrayList.contains(substring)) {
                        arrayList.add(substring);
                    }
                }
                // Scanning resumes after the closing braces, so the same `}}` is never matched
                // twice.
                i2 = indexOf2 + 2;
            } else {
                break;
            }
        }
        return arrayList;
    }

    public static boolean isValidPlaceholder(String str, int type) {
        // A token containing a space is rejected for every type. Type 1 accepts only the three
        // webpage tokens, and every other type accepts only `{{input}}`.
        if (str.indexOf(' ') >= 0) {
            return false;
        }
        if (type == 1) {
            return "{{webpage_title}}".equals(str) || "{{webpage_url}}".equals(str) || "{{webpage_content}}".equals(str);
        }
        if (type != 2) {
            return "{{input}}".equals(str);
        }
        return "{{input}}".equals(str);
    }
}
