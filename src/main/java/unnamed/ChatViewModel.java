/*
 * Holds the state of an AI chat screen and moves it between the repository and the LiveData fields
 * the UI observes. Sessions are loaded, cleared, deleted and titled by background tasks that
 * deliver on the main scheduler, are bound to this view model's lifecycle, and then publish to the
 * LiveData fields. sendMessage creates a session on first use, stores the user message and an
 * empty assistant message, and streams the completion into that assistant message. requestVersion
 * is shared across these paths: loadSession and sendMessage bump it, and async results compare
 * their captured copy so replies from a stale session or request no longer touch the UI.
 * recentSortKeys and recentMessageIds form the bounded context sent with each request.
 */
package unnamed;

import app.chat.CopilotThread;

import app.storage.WebViewSettings;
import logging.Logger;
import android.content.Context;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import mark.via.common.rx.AutoDisposeViewModel;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import app.scheduler.AppSchedulers;

public class ChatViewModel extends AutoDisposeViewModel {
    /**
     * Incremented by loadSession and sendMessage. generateTitle and the streaming callback capture
     * it and drop their UI updates when it has changed since.
     */
    public int requestVersion;
    /**
     * Parallel lists: index i of recentSortKeys is the chat item for the message whose id is at
     * index i of recentMessageIds, so every add or remove must touch both. They hold the recent
     * non-error, non-empty messages sent as context with the next request.
     */
    public final List recentSortKeys;
    public final List recentMessageIds;
    public final MarkdownRenderer markdownRenderer;
    public final WebViewSettings settings;
    public final SuggestionRepository repository;

    /**
     * Time of the last save during streaming. sendMessage persists partial replies at most once
     * per 2000 ms, and always persists the final one.
     */
    public long lastSaveTime;

    /**
     * Content of the session's system message, set when a session loads or is created. sendMessage
     * puts it first in the request when it is non-empty.
     */
    public String systemPrompt;
    public final SettableLiveData messageIndex;
    public final SettableLiveData sessionPrompts;
    public final SettableLiveData currentChat;
    public final SettableLiveData chatMessages;
    public final SettableLiveData loading;
    public final SettableLiveData searchEnabled;
    public final SettableLiveData messages;
    public final SettableLiveData templateIndex;
    public final EventLiveData progress;
    public final EventLiveData errorMessage;
    public final SettableLiveData tabIndex;
    public final EventLiveData scrollToBottomEvent;
    public final EventLiveData scrollTrigger;
    /**
     * Provider loaded by loadCurrentModel. While it is null, getCurrentModel and getModelNames
     * return null.
     */
    public ProviderConfig currentModel;

    public final SettableLiveData webpage;

    public ChatViewModel(
            WebViewSettings settings,
            SuggestionRepository repository,
            MarkdownRenderer markdownRenderer
    ) {
        this.systemPrompt = null;
        recentSortKeys = new ArrayList();
        recentMessageIds = new ArrayList();
        currentModel = null;
        messages = new SettableLiveData();
        currentChat = new SettableLiveData();
        chatMessages = new SettableLiveData();
        loading = new SettableLiveData();
        messageIndex = new SettableLiveData();
        templateIndex = new SettableLiveData();
        webpage = new SettableLiveData();
        progress = new EventLiveData();
        searchEnabled = new SettableLiveData();
        sessionPrompts = new SettableLiveData();
        tabIndex = new SettableLiveData();
        scrollToBottomEvent = new EventLiveData();
        scrollTrigger = new EventLiveData();
        errorMessage = new EventLiveData();
        this.repository = repository;
        this.settings = settings;
        this.markdownRenderer = markdownRenderer;
    }

    /**
     * Applies the selected prompt to a message typed in an existing session. With no selection, or
     * with the default chip, the text is returned unchanged. A prompt with no required
     * placeholders is put before the message on its own line: content "Be brief" and message "hi"
     * give "Be brief", a line break, then "hi". Otherwise each required placeholder is replaced in
     * the content, so "Translate: {{input}}" with "hi" gives "Translate: hi".
     */
    public final String applyPromptTemplate(String userMessage) {
        CopilotSuggestion currentPrompt = getSelectedPrompt();
        if (currentPrompt == null || "default".equals(currentPrompt.getId())) {
            return userMessage;
        }

        if (currentPrompt.isRequiredEmpty()) {
            return currentPrompt.getContent() + "\n" + userMessage;
        }

        String template = currentPrompt.getContent();
        for (String placeholder : (List<String>) currentPrompt.getRequired()) {
            // No webpage is passed here, so webpage placeholders resolve to null and are replaced
            // by empty text; only {{input}} and {{time}} carry values.
            String replaceWith = replacePlaceholder(placeholder, null, userMessage);
            template = template.replace(placeholder, StringUtils.nullToEmpty(replaceWith));
        }
        return template;
    }

    /**
     * Marks the chip whose suggestion id equals id as selected and every other chip as unselected;
     * a null id clears the selection.
     */
    public void selectPrompt(String id) {
        List prompts = (List) sessionPrompts.getData();
        if (prompts == null || prompts.isEmpty()) {
            return;
        }

        List newPrompts = new ArrayList();
        int count = 0;
        for (ChipModel prompt : (List<ChipModel>) prompts) {
            boolean selected = id != null && id.equals(prompt.getSuggestion().getId());
            // Only chips whose state changes are recreated, and the LiveData is set only when
            // count is above zero. Selecting the prompt that is already selected therefore
            // notifies no observer.
            if (selected != prompt.isSelected()) {
                count++;
                newPrompts.add(new ChipModel(prompt.getSuggestion(), selected));
            } else {
                newPrompts.add(prompt);
            }
        }

        if (count > 0) {
            sessionPrompts.setData(newPrompts);
        }
    }

    /**
     * Switches the screen to the session with sessionId, or to an empty new chat when sessionId is
     * null or empty. Without force the call returns when nothing would change: an empty id while
     * no session is open, or the id of the open session. force is used to rebuild the open session
     * after its messages change.
     */
    public void loadSession(String sessionId, boolean force) {
        CopilotThread currentSession = getCurrentChat();

        if (!force) {
            if (TextUtils.isEmpty(sessionId)) {
                if (currentSession == null) {
                    return;
                }
            } else if (currentSession != null && sessionId.equals(currentSession.getId())) {
                return;
            }
        }

        // Bumping the version makes callbacks from an earlier stream or title request stop
        // updating the UI. refreshModels then asks the repository to cancel the active request.
        requestVersion++;
        refreshModels();

        // An empty id resets to the new-chat state synchronously: the context lists are cleared
        // and an empty message list is shown before the prompts reload for the no-session case.
        if (sessionId == null || sessionId.isEmpty()) {
            systemPrompt = null;
            synchronized (recentSortKeys) {
                recentSortKeys.clear();
                recentMessageIds.clear();
            }
            currentChat.setData(null);
            chatMessages.setData(new ArrayList());
            loading.setData(Boolean.FALSE);
            loadPrompts();
        } else {
            // Reads the thread and its messages off the main thread. The loop takes the first
            // message with role system as the system prompt and records its index.
            AsyncRunner.fromCallable(() -> {
                CopilotThread session = repository.getThread(sessionId);
                List messages = repository.getMessages(sessionId);

                systemPrompt = null;
                int size = messages.size();
                int messagesStart = 0;
                for (int i = 0; i < size; i++) {
                    if (systemPrompt == null && "system".equals(
                            ((ChatMessage2) messages.get(i)).getRole())) {
                        systemPrompt = ((ChatMessage2) messages.get(i)).getContent();
                        messagesStart = i;
                        break;
                    }
                }

                int sz = messages.size();
                // Display starts one past messagesStart, and at most the last 18 messages become
                // context. Example: 30 messages with the system message at index 0 give
                // messagesStart 1 and start max(1, 12) = 12, so indexes 12 to 29 are candidates.
                messagesStart++;
                int start = Math.max(messagesStart, sz - 18);

                List chatMessages = new ArrayList();
                synchronized (recentSortKeys) {
                    recentSortKeys.clear();
                    recentMessageIds.clear();
                    for (int i = messagesStart; i < sz; i++) {
                        ChatMessage2 msg = (ChatMessage2) messages.get(i);
                        chatMessages.add(toChatMessage(msg));
                        if (i >= start) {
                            // Messages with flag bit 1 set (the error replies written by
                            // sendMessage) and empty messages are shown but kept out of the
                            // context lists.
                            if ((msg.getFlags() & 1) == 0) {
                                if (msg.getContent() != null && !msg.getContent().isEmpty()) {
                                    recentSortKeys.add(msg.toChatItem());
                                    recentMessageIds.add(msg.getId());
                                }
                            }
                        }
                    }
                }
                return BookmarkSnapshot.of(session, chatMessages);
            }).runOn(AppSchedulers.background()).deliverOn(AndroidSchedulers.mainThread()).bindTo(
                    LifecycleFlowAdapters.wrapPublisher(this)).combine(session -> {
                BookmarkSnapshot pair = (BookmarkSnapshot) session;
                // When the thread was not found nothing is published, but the prompts still
                // reload.
                if (pair.first != null) {
                    currentChat.setData((CopilotThread) pair.first);
                    chatMessages.setData((List) pair.second);
                    loading.setData(Boolean.FALSE);
                }
                loadPrompts();
            }, e -> Logger.error((Throwable) e));
        }
    }

    /**
     * Loads all threads in the background and publishes them to messages, the list of sessions.
     */
    public void loadMessages() {
        AsyncRunner.fromCallable(() -> repository.getThreads()).runOn(AppSchedulers.background()).deliverOn(
                AndroidSchedulers.mainThread()).bindTo(LifecycleFlowAdapters.wrapPublisher(this)).combine(result -> messages.setData((List) result), e -> Logger.error((Throwable) e));
    }

    /**
     * Clears every message of the open session. On success the thread's preview is removed, its
     * updatedAt is refreshed and saved, and the session is reloaded with force so the view and the
     * context rebuild from the now-empty store.
     */
    public void touchSession() {
        CopilotThread copilotThread = getCurrentChat();
        if (copilotThread == null) {
            return;
        }

        AsyncRunner.fromCallable(() -> {
            if (repository.clearMessages(copilotThread.getId())) {
                copilotThread.setPreview(null);
                copilotThread.setUpdatedAt(System.currentTimeMillis());
                repository.updateThread(copilotThread.getId(), copilotThread);
                return Boolean.TRUE;
            } else {
                return Boolean.FALSE;
            }
        }).runOn(AppSchedulers.background()).deliverOn(AndroidSchedulers.mainThread()).bindTo(
                LifecycleFlowAdapters.wrapPublisher(this)).combine(succeed -> {
            if ((Boolean) succeed) {
                loadSession(copilotThread.getId(), true);
                scrollTrigger.call();
            }
        }, e -> Logger.error((Throwable) e));
    }

    /**
     * Deletes the message whose id is sessionId, both from the store and from the context lists,
     * then from the shown list on the main thread.
     */
    public void deleteSession(String sessionId) {
        if (sessionId == null || sessionId.isEmpty()) {
            return;
        }

        AsyncRunner.fromCallable(() -> {
            if (repository.deleteMessage(sessionId)) {
                // Removing at the same index in both lists keeps them parallel.
                synchronized (recentSortKeys) {
                    int idx = recentMessageIds.indexOf(sessionId);
                    if (idx >= 0) {
                        recentMessageIds.remove(idx);
                        recentSortKeys.remove(idx);
                    }
                }
                return Boolean.TRUE;
            } else {
                return Boolean.FALSE;
            }
        }).runOn(AppSchedulers.background()).deliverOn(AndroidSchedulers.mainThread()).bindTo(
                LifecycleFlowAdapters.wrapPublisher(this)).combine(success -> {
            if ((Boolean) success) {
                List messages = (List) chatMessages.getData();
                if (messages != null && !messages.isEmpty()) {
                    List newMessages = new ArrayList(messages);

                    int lastIndex = newMessages.size() - 1;
                    boolean deleted = false;
                    boolean last = false;
                    // Searches from the end so the most recent match is removed; last records
                    // whether that match was the bottom item.
                    for (int i = newMessages.size() - 1; i >= 0; i--) {
                        if (sessionId.equals(((Labeled) newMessages.get(i)).getId())) {
                            newMessages.remove(i);
                            last = i == lastIndex;
                            deleted = true;
                            break;
                        }
                    }

                    if (deleted) {
                        CopilotThread copilotThread = getCurrentChat();
                        // Only removing the bottom message changes the thread preview. The preview
                        // becomes the new last item's label, cut to 200 characters with line
                        // breaks turned into spaces, or null when no message remains; the thread
                        // is then saved and a scroll is triggered.
                        if (last && copilotThread != null) {
                            if (!newMessages.isEmpty()) {
                                CharSequence preview = StringUtils.truncateText(
                                        ((Labeled) newMessages.get(
                                                newMessages.size() - 1)).getLabel(), 200);
                                copilotThread.setPreview(StringUtils.replaceLineBreaks(
                                        preview != null ? preview.toString() : null,
                                        " "));
                            } else {
                                copilotThread.setPreview(null);
                            }
                            repository.updateThread(copilotThread.getId(), copilotThread);
                            scrollTrigger.call();
                        }
                        // A new list is published so observers see a changed value.
                        chatMessages.setData(newMessages);
                    }
                }
            }
        }, e -> Logger.error((Throwable) e));
    }

    /**
     * Deletes the threads with the given ids. The background step also checks whether the open
     * session is among them. After a successful delete the session list reloads and, if the open
     * session was deleted, openSession(null) returns the screen to an empty new chat.
     */
    public void checkSelectedSessions(String[] ids) {
        if (ids == null || ids.length == 0) {
            return;
        }

        AsyncRunner.fromCallable(() -> {
            CopilotThread currentChat = getCurrentChat();
            boolean shouldLoadSession = false;
            if (currentChat != null) {
                for (String id : ids) {
                    if (id.equals(currentChat.getId())) {
                        shouldLoadSession = true;
                        break;
                    }
                }
            }
            return BookmarkSnapshot.of(
                    repository.deleteThreads(ids),
                    shouldLoadSession
            );
        }).runOn(AppSchedulers.background()).deliverOn(AndroidSchedulers.mainThread()).bindTo(
                LifecycleFlowAdapters.wrapPublisher(this)).combine(result -> {
            BookmarkSnapshot content = (BookmarkSnapshot) result;
            if ((Boolean) content.first) {
                loadMessages();
                if ((Boolean) content.second) {
                    openSession(null);
                }
            }
        }, e -> Logger.error((Throwable) e));
    }

    public void openSession(String sessionId) {
        loadSession(sessionId, false);
    }

    public void setSearchEnabled(boolean enabled) {
        searchEnabled.setData(enabled);
    }

    public void setTemplateIndex(int index) {
        templateIndex.setData(index);
    }

    public void setTabIndex(int index) {
        tabIndex.setData(index);
    }

    public LiveData getTabIndexLiveData() {
        return tabIndex;
    }

    public void setProgress(int value) {
        progress.setData(value);
    }

    public LiveData getProgressLiveData() {
        return progress;
    }

    /**
     * Asks the repository to cancel any active request. Only when that call reports true is
     * loading set to false, so a call while idle leaves loading untouched.
     */
    public void refreshModels() {
        AsyncRunner.fromCallable(repository::cancelActiveRequest).onlyIf(result -> (Boolean) result).runOn(AppSchedulers.background()).deliverOn(AndroidSchedulers.mainThread()).bindTo(LifecycleFlowAdapters.wrapPublisher(this)).createFromPair(v -> loading.setData(Boolean.FALSE), e -> Logger.error((Throwable) e));
    }

    /**
     * Returns the model name stored in settings when the current provider lists it, and otherwise
     * the provider's default model. Returns null while no provider or model list is loaded.
     */
    public String getCurrentModel() {
        if (currentModel == null || currentModel.getModels() == null) {
            return null;
        }

        String m = settings.getChatModel();
        if (currentModel.getModels().contains(m)) {
            return m;
        } else {
            return currentModel.getDefaultModel();
        }
    }

    public List getModelNames() {
        if (currentModel == null) {
            return null;
        } else {
            return currentModel.getModels();
        }
    }

    public boolean hasWebpage() {
        return webpage.getData() != null;
    }

    public boolean isLoading() {
        return loading.getData() != null && loading.getData() == Boolean.TRUE;
    }

    public void requestScrollToBottom() {
        scrollToBottomEvent.call();
    }

    public void setWebpage(ItemKey item) {
        webpage.setData(item);
    }

    public LiveData getWebpageLiveData() {
        return webpage;
    }

    public LiveData getMessagesLiveData() {
        return messages;
    }

    public LiveData getMessageIndexLiveData() {
        return messageIndex;
    }

    public LiveData getChatMessagesLiveData() {
        return chatMessages;
    }

    public LiveData getTemplateLiveData() {
        return templateIndex;
    }

    public LiveData getScrollLiveData() {
        return scrollToBottomEvent;
    }

    public LiveData getSearchEnabledLiveData() {
        return searchEnabled;
    }

    public LiveData getLoadingLiveData() {
        return loading;
    }

    public LiveData getCurrentChatLiveData() {
        return currentChat;
    }

    public LiveData getScrollTriggerLiveData() {
        return scrollTrigger;
    }

    public LiveData getPromptsLiveData() {
        return sessionPrompts;
    }

    public LiveData getErrorMessageLiveData() {
        return errorMessage;
    }

    /**
     * Returns a deferred task that loads one stored message and formats it with formatMessageText.
     * The task yields null for a null or empty id or for a missing message.
     */
    public SingleTask loadMessageText(String messageId) {
        return SingleTask.fromCallable(() -> {
            if (messageId != null && !messageId.isEmpty()) {
                ChatMessage2 m = repository.getMessage(messageId);
                if (m != null) {
                    return formatMessageText(m);
                }
            }
            return null;
        });
    }

    /**
     * Builds the prompt chips for the current state. haveChat is true when no session is open:
     * then type 1 prompts are fetched and type 2 prompts are skipped, and inside a session it is
     * the reverse.
     */
    public void loadPrompts() {
        AsyncRunner.fromCallable(() -> {
            boolean haveChat = getCurrentChat() == null;
            List resultList = new ArrayList();
            List prompts = repository.getPrompts(haveChat ? 1 : 2);
            boolean webpage = haveChat && hasWebpage();
            for (CopilotSuggestion prompt : (List<CopilotSuggestion>) prompts) {
                if (haveChat && prompt.getType() == 2) {
                    continue;
                }
                if (!haveChat && prompt.getType() == 1) {
                    continue;
                }
                // Keeps a prompt only when its flag bit 1 matches whether a webpage is attached.
                // webpage is always false inside a session, so only prompts without that bit
                // remain there.
                if (webpage == ((prompt.getFlags() & 1) == 0)) {
                    continue;
                }
                resultList.add(new ChipModel(prompt, false));
            }

            // A selected Casual chat chip with id default goes first whenever any prompt survived
            // the filters; applyPromptTemplate and resolveSystemPrompt treat that id as no
            // template. With no prompts left the list stays empty and nothing is selected.
            if (!resultList.isEmpty()) {
                CopilotSuggestion defaultPrompt = new CopilotSuggestion();
                defaultPrompt.setId("default");
                defaultPrompt.setName("Casual chat");
                resultList.add(0, new ChipModel(defaultPrompt, true));
            }
            return resultList;
        }).runOn(AppSchedulers.background()).deliverOn(AndroidSchedulers.mainThread()).bindTo(
                LifecycleFlowAdapters.wrapPublisher(this)).combine(result -> sessionPrompts.setData(
                (List) result), e -> Logger.error((Throwable) e));
    }

    /**
     * Loads the provider for the provider id stored in settings. The value inside the ValueHolder
     * becomes currentModel, which getCurrentModel and getModelNames read later.
     */
    public void loadCurrentModel() {
        AsyncRunner.fromCallable(() -> {
            String providerId = settings.getSelectedProviderId();
            return ValueHolder.of(repository.getProvider(providerId));
        }).runOn(AppSchedulers.background()).deliverOn(AndroidSchedulers.mainThread()).bindTo(
                LifecycleFlowAdapters.wrapPublisher(this)).combine(copilotProvider -> currentModel = (ProviderConfig) ((ValueHolder) copilotProvider).getValue(), e -> Logger.error((Throwable) e));
    }

    /**
     * Returns a deferred task that turns the open session into Markdown. Leading system messages
     * are skipped, each user message becomes a level-two heading, and other messages put their
     * reasoning, each line prefixed with "> ", before their content. The task yields null when no
     * session is open or nothing was written.
     */
    public SingleTask exportChatMarkdown() {
        return SingleTask.fromCallable(() -> {
            CopilotThread currentSession = getCurrentChat();
            if (currentSession == null) {
                return null;
            }

            List messages = this.repository.getMessages(currentSession.getId());
            boolean skipSystem = true;
            StringBuilder sb = new StringBuilder();
            for (ChatMessage2 msg : (List<ChatMessage2>) messages) {
                if (skipSystem && "system".equals(msg.getRole())) {
                    continue;
                }
                skipSystem = false;

                if ("user".equals(msg.getRole())) {
                    sb.append("## ").append(msg.getContent()).append("\n\n");
                } else {
                    if (!TextUtils.isEmpty(msg.getReasoningContent())) {
                        sb.append("> ").append(msg.getReasoningContent().replace("\n", "\n> "))
                                .append("\n\n");
                    }
                    sb.append(msg.getContent()).append("\n\n");
                }
            }
            return sb.length() > 0 ? sb.toString() : null;
        });
    }

    /**
     * Null or empty URLs are ignored, so this method never clears the stored base URL.
     */
    public void setBaseUrl(String url) {
        if (url != null && !url.isEmpty()) {
            settings.setBaseUrl(url);
        }
    }

    /**
     * Publishes the text and the duration as a pair on the errorMessage event.
     */
    public void postToast(String error, int duration) {
        errorMessage.setData(BookmarkSnapshot.of(error, duration));
    }

    /**
     * Returns the suggestion of the first selected chip, or null when no chips are loaded or none
     * is selected.
     */
    public final CopilotSuggestion getSelectedPrompt() {
        List prompts = (List) sessionPrompts.getData();
        if (prompts == null || prompts.isEmpty()) {
            return null;
        }

        for (ChipModel prompt : (List<ChipModel>) prompts) {
            if (prompt.isSelected()) {
                return prompt.getSuggestion();
            }
        }

        return null;
    }

    public final CopilotThread getCurrentChat() {
        return (CopilotThread) currentChat.getData();
    }

    /**
     * Adds a message to the context lists unless it is null, has flag bit 1 set, or is empty. When
     * more than 18 entries are already held, the oldest pair is dropped first, so the lists settle
     * at 19 entries: at 19, one is removed and one is added.
     */
    public final void rememberRecent(ChatMessage2 msg) {
        if (msg == null) {
            return;
        }

        if ((msg.getFlags() & 1) != 0) {
            return;
        }

        if (!TextUtils.isEmpty(msg.getContent())) {
            synchronized (recentSortKeys) {
                if (recentSortKeys.size() > 18) {
                    recentSortKeys.remove(0);
                    recentMessageIds.remove(0);
                }

                recentSortKeys.add(msg.toChatItem());
                recentMessageIds.add(msg.getId());
            }
        }
    }

    /**
     * Publishes a copy of the current list with the given items appended. A null current list
     * counts as empty, and a null or empty argument changes nothing.
     */
    public final void appendMessages(Labeled... messages) {
        if (messages == null || messages.length == 0) {
            return;
        }

        List result;
        if (chatMessages.getData() == null) {
            result = new ArrayList();
        } else {
            result = new ArrayList((Collection) chatMessages.getData());
        }

        for (Labeled msg : messages) {
            result.add(msg);
        }
        // sync to livedata
        chatMessages.setData(result);
    }

    /**
     * Quotes the reasoning as Markdown and appends the content after a blank line. Example:
     * reasoning "a", line break, "b" with content "c" gives ">a", ">b", a blank line, then "c".
     * Without reasoning, only the content is returned, or empty text when the content is null.
     */
    public final String formatMessageText(ChatMessage2 msg) {
        if (msg.getReasoningContent() == null || msg.getReasoningContent().isEmpty()) {
            return StringUtils.nullToEmpty(msg.getContent());
        }

        StringBuilder q = new StringBuilder(">");
        q.append(msg.getReasoningContent().replace("\n", "\n>"));
        if (msg.getContent() != null && !msg.getContent().isEmpty()) {
            q.append("\n\n").append(msg.getContent());
        }
        return q.toString();
    }

    public final CharSequence formatMessageHtml(ChatMessage2 msg) {
        return markdownRenderer.render(formatMessageText(msg));
    }

    /**
     * User messages render only their content, as a LabeledItem. Every other role becomes a
     * ThreadItemModel whose label includes the quoted reasoning; sendMessage updates that label
     * while the reply streams.
     */
    public final Labeled toChatMessage(ChatMessage2 msg) {
        if ("user".equals(msg.getRole())) {
            return new LabeledItem(msg.getId(), markdownRenderer.render(msg.getContent()));
        } else {
            return new ThreadItemModel(msg.getId(), formatMessageHtml(msg));
        }
    }

    /**
     * Names the open session from message with a one-off completion. When the request fails or
     * returns empty text, the name falls back to the first 20 characters of message. The thread
     * object is renamed and saved in the background; on the main thread the same object is set
     * again, only if requestVersion is unchanged, so observers see the new name.
     */
    public final void generateTitle(String message) {
        CopilotThread currentChat = getCurrentChat();
        if (currentChat == null) {
            return;
        }

        final int version = requestVersion;
        AsyncRunner.fromCallable(() -> {
            List chatMessages = new ArrayList();
            chatMessages.add(new ChatMessage("Act as an Expert Title Summarizer. Generate a concise summary title (max 10 words, one sentence) in the same language as the input text. If the input contains proper terms (e.g., 'Java/Python'), prioritize the user's language context over term language. Avoid markdown formatting.",
                    "system"));
            // The title of an attached webpage is sent as a user message before the text, so the
            // generated title can reflect the page.
            ItemKey item = (ItemKey) webpage.getData();
            if (item != null) {
                chatMessages.add(ChatMessage.userMessage(item.getTitle()));
            }
            chatMessages.add(ChatMessage.userMessage(message));

            String providerId = settings.getSelectedProviderId();
            String modelName = getCurrentModel();
            TestResult chatResult = repository.requestCompletion(
                    chatMessages,
                    providerId,
                    modelName
            );

            if (chatResult.isSuccess() && chatResult.getResponse() != null && !TextUtils.isEmpty(
                    chatResult.getResponse().getContent())) {
                currentChat.setName(chatResult.getResponse().getContent().trim());
            } else {
                currentChat.setName(StringUtils.truncate(message, 20));
            }

            return repository.updateThread(currentChat.getId(), currentChat);
        }).runOn(AppSchedulers.background()).deliverOn(AndroidSchedulers.mainThread()).bindTo(
                LifecycleFlowAdapters.wrapPublisher(this)).combine(succeed -> {
            if ((Boolean) succeed && version == requestVersion) {
                this.currentChat.setData((CopilotThread) this.currentChat.getData());
            }
        }, e -> Logger.error((Throwable) e));
    }

    /**
     * Maps a known placeholder to its value; unknown placeholders and missing webpage data give
     * null, which callers replace with empty text. {{webpage_content}} needs a WebpageContent, and
     * {{time}} is the current local time formatted in the default locale.
     */
    public final String replacePlaceholder(String placeholder, ItemKey item, String message) {
        if ("{{webpage_url}}".equals(placeholder)) {
            return item == null ? null : item.getUrl();
        } else if ("{{webpage_title}}".equals(placeholder)) {
            return item == null ? null : item.getTitle();
        } else if ("{{webpage_content}}".equals(placeholder)) {
            return item instanceof WebpageContent ? ((WebpageContent) item).getContent() : null;
        } else if ("{{time}}".equals(placeholder)) {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss EEEE (ZZZZ)",
                    Locale.getDefault()).format(new Date());
        } else if ("{{input}}".equals(placeholder)) {
            return message;
        }

        return null;
    }

    /**
     * Builds the system prompt for a new session. With no prompt, or the default prompt, it comes
     * from AiPromptUtils.buildSystemPrompt. Otherwise it is the selected prompt's content with its
     * non-empty placeholders filled from item; {{input}} becomes empty because no message is
     * passed.
     */
    public final String resolveSystemPrompt(ItemKey item) {
        CopilotSuggestion currentPrompt = getSelectedPrompt();
        if (currentPrompt == null || "default".equals(currentPrompt.getId())) {
            return AiPromptUtils.buildSystemPrompt(item, null);
        }

        if (currentPrompt.isRequiredEmpty()) {
            return currentPrompt.getContent();
        }

        String template = currentPrompt.getContent();
        for (String placeholder : (List<String>) currentPrompt.getRequired()) {
            if (placeholder != null && !placeholder.isEmpty()) {
                String replaceWith = replacePlaceholder(placeholder, item, null);
                template = template.replace(placeholder, StringUtils.nullToEmpty(replaceWith));
            }
        }
        return template;
    }

    /**
     * Creates and stores a new thread for the first message, running on the caller's thread.
     * currentChat must be set before generateTitle, which returns early when no session is open,
     * and before the system message is stored with the resolved prompt.
     */
    public final CopilotThread createSession(String message) {
        CopilotThread copilotThread = new CopilotThread();
        copilotThread.setId(UUID.randomUUID().toString());
        copilotThread.setCreatedAt(System.currentTimeMillis());
        copilotThread.setUpdatedAt(copilotThread.getCreatedAt());
        copilotThread.setPreview(StringUtils.replaceLineBreaks(StringUtils.truncate(message, 200), " "));
        scrollTrigger.call();
        currentChat.setData(copilotThread);

        ItemKey webpage = (ItemKey) this.webpage.getData();
        systemPrompt = resolveSystemPrompt(webpage);

        repository.addThread(copilotThread);
        ChatMessage2 systemMessage = ChatMessage2.createSystemMessage(
                systemPrompt,
                copilotThread.getId()
        );
        repository.addMessage(systemMessage);

        generateTitle(message);

        // For a page with captured content, that data is stored under the new thread id.
        if (webpage instanceof WebpageContent) {
            // save content
            repository.saveWebpageContent(copilotThread.getId(), ((WebpageContent) webpage).getPageData());
        }

        return copilotThread;
    }

    /**
     * Sends message in the open session, or in a new session created from it. The request is the
     * system prompt followed by the context lists, whose last entry is the new user message. An
     * empty assistant message is stored and shown at once, and the streamCompletion callback then
     * fills it in.
     */
    public void sendMessage(String message, WeakReference contextRef) {
        if (message == null || message.isEmpty()) {
            return;
        }

        requestVersion++;
        loading.setData(Boolean.TRUE);

        CopilotThread copilotThread = getCurrentChat();
        // A new session carries the selected template in its system prompt, so only messages in an
        // existing session pass through applyPromptTemplate. After a session is created,
        // loadPrompts switches the chips to the in-session set.
        if (copilotThread == null) {
            copilotThread = createSession(message);
            loadPrompts();
        } else {
            message = applyPromptTemplate(message);
        }

        List chatMessages = new ArrayList();
        if (systemPrompt != null && !systemPrompt.isEmpty()) {
            chatMessages.add(new ChatMessage(systemPrompt, "system"));
        }

        ChatMessage2 userMessage = ChatMessage2.createUserMessage(message, copilotThread.getId());
        repository.addMessage(userMessage);

        rememberRecent(userMessage);
        synchronized (recentSortKeys) {
            chatMessages.addAll(recentSortKeys);
        }

        ChatMessage2 assistantMessage = ChatMessage2.createAssistantMessage("",
                copilotThread.getId());
        ThreadItemModel chatMessage = (ThreadItemModel) toChatMessage(assistantMessage);
        appendMessages(toChatMessage(userMessage), chatMessage);
        // Index of the assistant placeholder just appended; it is published to messageIndex after
        // each update.
        int lastMessageIndex = ((List) this.chatMessages.getData()).size() - 1;

        String providerId = settings.getSelectedProviderId();
        String modelName = getCurrentModel();
        repository.addMessage(assistantMessage);
        int version = requestVersion;

        Logger.debug("send message");
        repository.streamCompletion(
                chatMessages,
                providerId,
                modelName,
                result -> {
                    if (result.getResponse() != null) {
                        assistantMessage.setReasoningContent(result.getResponse().getReasoningContent());
                        assistantMessage.setContent(result.getResponse().getContent());
                        assistantMessage.setUpdatedAt(System.currentTimeMillis());
                    }

                    // completed marks the final callback. success also counts a reply that failed
                    // after some text arrived, so partial output is kept. Only a finished reply
                    // with no text at all is flagged 1 and replaced with an error line, and the
                    // flag keeps it out of the context.
                    boolean completed = result.isSuccess() || result.isError();
                    boolean success = result.isSuccess() || !TextUtils.isEmpty(
                            assistantMessage.getContent()) || !TextUtils.isEmpty(
                            assistantMessage.getReasoningContent());

                    if (completed && !success) {
                        assistantMessage.setFlags(1);
                        String errorMessage = AiPromptUtils.getErrorMessage(
                                (Context) contextRef.get(),
                                result
                        );
                        assistantMessage.setContent(String.format(
                                Locale.getDefault(),
                                "\u2757%s",
                                errorMessage
                        ));
                    }

                    // After another send or a session switch, the in-memory message is still
                    // updated above, but nothing is shown or saved.
                    if (requestVersion != version) return;

                    chatMessage.setLabel(formatMessageHtml(assistantMessage));

                    // Partial replies are saved at most once per 2000 ms, and the final reply is
                    // always saved.
                    if (completed || System.currentTimeMillis(
                    ) - lastSaveTime > 2000) {
                        repository.updateMessage(assistantMessage.getId(), assistantMessage);
                        lastSaveTime = System.currentTimeMillis();
                    }

                    // On completion the thread gets a new updatedAt and a preview taken from the
                    // rendered label, cut to 200 characters with line breaks turned into spaces. A
                    // successful reply also joins the context.
                    if (completed) {
                        CopilotThread ct = getCurrentChat();
                        ct.setUpdatedAt(System.currentTimeMillis());
                        CharSequence preview = StringUtils.truncateText(chatMessage.getLabel(), 200);
                        ct.setPreview(StringUtils.replaceLineBreaks(preview == null ? null : preview.toString(), " "));
                        scrollTrigger.postData(null);

                        if (success) {
                            rememberRecent(assistantMessage);
                        }

                        repository.updateThread(ct.getId(), ct);
                    }

                    boolean ended = completed;
                    // The LiveData updates run through the main scheduler; ended is a final copy
                    // of completed so the lambda can use it.
                    AndroidSchedulers.mainThread().scheduleDirect(() -> {
                        if (ended) {
                            Logger.debug("message completed");
                            loading.setData(Boolean.FALSE);
                        }

                        messageIndex.setData(lastMessageIndex);
                    });
                }
        );
    }
}
