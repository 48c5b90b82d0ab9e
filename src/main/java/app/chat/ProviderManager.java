package app.chat;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Persistence calls go straight to source. Completions go through chatClient. Thread titles set by
 * renameThread live only in this instance's map.
 */
public class ProviderManager implements CopilotStore {
    public final Map<String, String> aliases = new HashMap<>();
    public final CopilotReader source;
    public final CopilotChatClient chatClient;

    public ProviderManager(CopilotReader copilotReader) {
        this.source = copilotReader;
        this.chatClient = new CopilotChatClient();
    }

    @Override
    public void streamChat(List<ChatMessage> list, ChatSessionInfo chatSessionInfo, String str, ResultCallback resultCallback) {
        // Without a callback nothing happens, not even validation.
        if (resultCallback == null) {
            return;
        }
        // An empty message list (101) is reported before a missing provider (102).
        if (list == null || list.isEmpty()) {
            resultCallback.onResult(ChatStreamResponse.ofStatus(101, null));
        } else if (chatSessionInfo == null) {
            resultCallback.onResult(ChatStreamResponse.ofStatus(102, null));
        } else {
            chatClient.streamComplete(chatSessionInfo, str, list, null, resultCallback::onResult);
        }
    }

    @Override
    public ChatStreamResponse createResult(List<ChatMessage> list, String str, String str2) {
        if (list == null || list.isEmpty()) {
            return ChatStreamResponse.ofStatus(101, null);
        }
        if (str != null) {
            ChatSessionInfo provider = getProvider(str);
            if (provider != null) {
                try {
                    ChatCompletion complete = chatClient.complete(provider, str2, list);
                    // Only the first choice is used, and a null completion or no choices gives
                    // 103.
                    if (complete == null || complete.getChoices().isEmpty()) {
                        return ChatStreamResponse.ofStatus(103, null);
                    }
                    return ChatStreamResponse.ofStreaming(complete.getChoices().get(0).getMessage(), complete.getChoices().get(0).getFinishReason());
                } catch (Exception e) {
                    return ChatStreamResponse.ofError(e);
                }
            }
        }
        return ChatStreamResponse.ofStatus(102, null);
    }

    @Override
    public boolean cancelStream() {
        return chatClient.closeStream();
    }

    @Override
    public void streamChatWithContext(List<ChatMessage> list, String str, String str2, ResultCallback resultCallback) {
        if (resultCallback == null) {
            return;
        }
        if (list == null || list.isEmpty()) {
            resultCallback.onResult(ChatStreamResponse.ofStatus(101, null));
            return;
        }
        if (str != null) {
            ChatSessionInfo provider = getProvider(str);
            if (provider != null) {
                chatClient.streamComplete(provider, str2, list, null, resultCallback::onResult);
                return;
            }
        }
        resultCallback.onResult(ChatStreamResponse.ofStatus(102, null));
    }

    @Override
    public boolean saveMessage(CopilotMessage copilotMessage) {
        return source.saveMessage(copilotMessage);
    }

    @Override
    public boolean saveProvider(String str, ChatSessionInfo chatSessionInfo) {
        return source.saveProvider(str, chatSessionInfo);
    }

    @Override
    public boolean saveSuggestion(CopilotSuggestion copilotSuggestion) {
        return source.saveSuggestion(copilotSuggestion);
    }

    @Override
    public boolean updateProvider(ChatSessionInfo chatSessionInfo) {
        return source.updateProvider(chatSessionInfo);
    }

    @Override
    public boolean deleteMessage(String str) {
        return source.deleteMessage(str);
    }

    @Override
    public boolean updateMessage(String str, CopilotMessage copilotMessage) {
        return source.updateMessage(str, copilotMessage);
    }

    @Override
    public ChatSessionInfo getProvider(String str) {
        // A null or empty id returns null without reaching source.
        if (str == null || str.isEmpty()) {
            return null;
        }
        return source.getProvider(str);
    }

    @Override
    public boolean saveThread(CopilotThread copilotThread) {
        return source.saveThread(copilotThread);
    }

    @Override
    public List<CopilotSuggestion> listRecentThreads(int i) {
        return source.listRecentThreads(i);
    }

    @Override
    public boolean deleteThreads(String[]  strArr) {
        return source.deleteThreads(strArr);
    }

    @Override
    public boolean deleteSuggestion(String str) {
        return source.deleteSuggestion(str);
    }

    @Override
    public boolean deleteProvider(String str) {
        return source.deleteProvider(str);
    }

    @Override
    public boolean updateThread(String str, CopilotThread copilotThread) {
        return source.updateThread(str, copilotThread);
    }

    @Override
    public List<CopilotThread> listProviders() {
        return source.listProviders();
    }

    @Override
    public CopilotMessage getMessage(String str) {
        return source.getMessage(str);
    }

    @Override
    public boolean updateSuggestion(String str, CopilotSuggestion copilotSuggestion) {
        return source.updateSuggestion(str, copilotSuggestion);
    }

    @Override
    public CopilotThread getThread(String str) {
        return source.getThread(str);
    }

    @Override
    public List<ChatSessionInfo> listAllThreads() {
        return source.listAllThreads();
    }

    @Override
    public List<CopilotSuggestion> listSuggestions() {
        return source.listSuggestions();
    }

    @Override
    public boolean hasThread(String str) {
        return source.hasThread(str);
    }

    @Override
    public CopilotSuggestion getSuggestion(String str) {
        return source.getSuggestion(str);
    }

    @Override
    public List<CopilotMessage> listMessages(String str) {
        return source.listMessages(str);
    }

    /**
     * Maps str2 to str, so a later call with the same str2 overwrites it. Null or empty arguments
     * are ignored. Nothing is written to source.
     */
    @Override
    public void renameThread(String str, String str2) {
        if (str == null || str2 == null || str.isEmpty() || str2.isEmpty()) {
            return;
        }
        this.aliases.put(str2, str);
    }

    @Override
    public String getThreadTitle(String str) {
        // Reads only the in-memory map filled by renameThread, never source.
        if (str == null || str.isEmpty()) {
            return null;
        }
        return this.aliases.get(str);
    }
}
