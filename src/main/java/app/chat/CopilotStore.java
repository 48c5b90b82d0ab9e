/*
 * Declares every CopilotReader operation with the same signature and adds chat-facing ones. These
 * build a result, stream a chat, cancel the stream, rename a thread and read a thread's title. The
 * streaming methods return nothing and deliver their output through the ResultCallback.
 */
package app.chat;

import java.util.List;

public interface CopilotStore {
    boolean deleteMessage(String id);

    boolean saveMessage(CopilotMessage message);

    ChatStreamResponse createResult(List<ChatMessage> messages, String providerName, String modelId);

    boolean cancelStream();

    /**
     * Takes the provider by name, while streamChat below takes the session object itself.
     */
    void streamChatWithContext(List<ChatMessage> messages, String providerName, String modelId, ResultCallback callback);

    void streamChat(List<ChatMessage> messages, ChatSessionInfo provider, String modelId, ResultCallback callback);

    boolean updateMessage(String id, CopilotMessage message);

    CopilotMessage getMessage(String id);

    boolean deleteProvider(String name);

    boolean saveProvider(String name, ChatSessionInfo provider);

    boolean updateProvider(ChatSessionInfo provider);

    ChatSessionInfo getProvider(String name);

    List<CopilotThread> listProviders();

    boolean deleteThreads(String[] ids);

    List<ChatSessionInfo> listAllThreads();
    List<CopilotSuggestion> listRecentThreads(int type);
    CopilotThread getThread(String id);
    boolean saveThread(CopilotThread copilotThread);

    boolean hasThread(String threadId);
    boolean updateThread(String threadId, CopilotThread copilotThread);
    void renameThread(String threadId, String preview);
    String getThreadTitle(String threadId);

    List<CopilotMessage> listMessages(String threadId);

    boolean deleteSuggestion(String id);
    boolean updateSuggestion(String id, CopilotSuggestion suggestion);
    boolean saveSuggestion(CopilotSuggestion suggestion);
    CopilotSuggestion getSuggestion(String id);

    List<CopilotSuggestion> listSuggestions();
}
