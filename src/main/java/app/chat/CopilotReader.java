/*
 * Declares storage operations for four kinds of record: messages looked up by id and listed per
 * thread, providers keyed by name, threads, and suggestions. Write operations report their outcome
 * as a boolean, while reads return a single record or a list.
 */
package app.chat;

import java.util.List;

public interface CopilotReader {
    boolean deleteMessage(String id);
    boolean saveMessage(CopilotMessage message);
    boolean updateMessage(String id, CopilotMessage message);
    CopilotMessage getMessage(String id);

    boolean deleteProvider(String name);
    boolean saveProvider(String name, ChatSessionInfo provider);
    boolean updateProvider(ChatSessionInfo provider);
    ChatSessionInfo getProvider(String name);
    List<CopilotThread> listProviders();

    boolean deleteThreads(String[] ids);
    boolean saveThread(CopilotThread copilotThread);
    List<ChatSessionInfo> listAllThreads();
    List<CopilotSuggestion> listRecentThreads(int type);
    CopilotThread getThread(String id);
    boolean hasThread(String threadId);
    boolean updateThread(String threadId, CopilotThread copilotThread);

    List<CopilotMessage> listMessages(String threadId);

    boolean deleteSuggestion(String id);
    boolean updateSuggestion(String id, CopilotSuggestion suggestion);
    boolean saveSuggestion(CopilotSuggestion suggestion);
    CopilotSuggestion getSuggestion(String id);

    List<CopilotSuggestion> listSuggestions();
}
