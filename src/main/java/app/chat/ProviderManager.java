/*
 * Implements CopilotStore by sending chat requests through a CopilotChatClient it creates itself,
 * and by passing storage calls to the CopilotReader given to the constructor. The chat methods
 * check input in a fixed order: a null callback returns silently, a null or empty message list
 * gives status 101, and a provider that cannot be found gives 102. The name-based variants resolve
 * the provider through getProvider first. Results are ChatStreamResponse objects, delivered
 * through the callback or, for createResult, returned directly. The aliases map is the only state
 * kept in this class rather than in the reader.
 */
package app.chat;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProviderManager implements CopilotStore {
    /**
     * Held in memory only, so it lasts as long as this instance. It is written by renameThread and
     * read by getThreadTitle.
     */
    public final Map<String, String> aliases = new HashMap<>();
    public final CopilotReader source;
    public final CopilotChatClient chatClient;

    public ProviderManager(CopilotReader copilotReader) {
        this.source = copilotReader;
        // Each manager owns one client, and cancelStream acts on this same client.
        this.chatClient = new CopilotChatClient();
    }

    @Override
    public void streamChat(List<ChatMessage> list, ChatSessionInfo chatSessionInfo, String modelId, ResultCallback resultCallback) {
        // Without a callback there is no way to report a result, so the request is dropped before
        // any other check.
        if (resultCallback == null) {
            return;
        }
        if (list == null || list.isEmpty()) {
            resultCallback.onResult(ChatStreamResponse.ofStatus(101, null));
        } else if (chatSessionInfo == null) {
            resultCallback.onResult(ChatStreamResponse.ofStatus(102, null));
        } else {
            // Each response the client produces goes straight to the caller's callback through the
            // method reference.
            chatClient.streamComplete(chatSessionInfo, modelId, list, null, resultCallback::onResult);
        }
    }

    @Override
    public ChatStreamResponse createResult(List<ChatMessage> list, String providerName, String modelId) {
        if (list == null || list.isEmpty()) {
            return ChatStreamResponse.ofStatus(101, null);
        }
        if (providerName != null) {
            // A name that is empty or unknown to the reader ends at the 102 status below, the same
            // as a null name.
            ChatSessionInfo provider = getProvider(providerName);
            if (provider != null) {
                try {
                    // Unlike the streaming paths, the completion is returned directly. Any
                    // exception it throws is wrapped with ofError instead of propagating to the
                    // caller.
                    ChatCompletion complete = chatClient.complete(provider, modelId, list);
                    // Only the first choice is used, and a null completion or one with no choices
                    // maps to 103.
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
        // Returns whatever the client reports when it closes its current stream.
        return chatClient.closeStream();
    }

    @Override
    public void streamChatWithContext(List<ChatMessage> list, String providerName, String modelId, ResultCallback resultCallback) {
        if (resultCallback == null) {
            return;
        }
        if (list == null || list.isEmpty()) {
            resultCallback.onResult(ChatStreamResponse.ofStatus(101, null));
            return;
        }
        if (providerName != null) {
            ChatSessionInfo provider = getProvider(providerName);
            if (provider != null) {
                chatClient.streamComplete(provider, modelId, list, null, resultCallback::onResult);
                return;
            }
        }
        resultCallback.onResult(ChatStreamResponse.ofStatus(102, null));
    }

    @Override
    public boolean saveMessage(CopilotMessage copilotMessage) {
        // This method and the storage methods after it, except the two that use aliases, return
        // the reader's result unchanged with no checks of their own.
        return source.saveMessage(copilotMessage);
    }

    @Override
    public boolean saveProvider(String name, ChatSessionInfo chatSessionInfo) {
        return source.saveProvider(name, chatSessionInfo);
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
    public boolean deleteMessage(String id) {
        return source.deleteMessage(id);
    }

    @Override
    public boolean updateMessage(String id, CopilotMessage copilotMessage) {
        return source.updateMessage(id, copilotMessage);
    }

    @Override
    public ChatSessionInfo getProvider(String name) {
        // Null or empty names return null without asking the reader, which is how the name-based
        // chat calls reach status 102.
        if (name == null || name.isEmpty()) {
            return null;
        }
        return source.getProvider(name);
    }

    @Override
    public boolean saveThread(CopilotThread copilotThread) {
        return source.saveThread(copilotThread);
    }

    @Override
    public List<CopilotSuggestion> listRecentThreads(int type) {
        return source.listRecentThreads(type);
    }

    @Override
    public boolean deleteThreads(String[] ids) {
        return source.deleteThreads(ids);
    }

    @Override
    public boolean deleteSuggestion(String id) {
        return source.deleteSuggestion(id);
    }

    @Override
    public boolean deleteProvider(String name) {
        return source.deleteProvider(name);
    }

    @Override
    public boolean updateThread(String threadId, CopilotThread copilotThread) {
        return source.updateThread(threadId, copilotThread);
    }

    @Override
    public List<CopilotThread> listProviders() {
        return source.listProviders();
    }

    @Override
    public CopilotMessage getMessage(String id) {
        return source.getMessage(id);
    }

    @Override
    public boolean updateSuggestion(String id, CopilotSuggestion copilotSuggestion) {
        return source.updateSuggestion(id, copilotSuggestion);
    }

    @Override
    public CopilotThread getThread(String id) {
        return source.getThread(id);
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
    public boolean hasThread(String threadId) {
        return source.hasThread(threadId);
    }

    @Override
    public CopilotSuggestion getSuggestion(String id) {
        return source.getSuggestion(id);
    }

    @Override
    public List<CopilotMessage> listMessages(String threadId) {
        return source.listMessages(threadId);
    }

    /**
     * Maps preview to threadId, so a later call with the same preview overwrites it. Null or empty arguments
     * are ignored. Nothing is written to source.
     */
    @Override
    public void renameThread(String threadId, String preview) {
        if (threadId == null || preview == null || threadId.isEmpty() || preview.isEmpty()) {
            return;
        }
        this.aliases.put(preview, threadId);
    }

    @Override
    public String getThreadTitle(String threadId) {
        if (threadId == null || threadId.isEmpty()) {
            return null;
        }
        // Returns null for a null or empty argument, and otherwise the value aliases holds under
        // that key, or null if there is none.
        return this.aliases.get(threadId);
    }
}
