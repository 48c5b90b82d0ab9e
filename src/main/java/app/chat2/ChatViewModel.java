/*
 * Holds the chat screen's state as LiveData and runs repository work on the RxJava io scheduler,
 * delivering results on the main thread, with each subscription tied to this ViewModel through
 * LifecycleProvider.autoDisposable. switchSession loads a thread's messages, takes its first
 * system message as systemPrompt and refills recentContents and recentIds with the latest context.
 * sendMessage creates a thread when none is shown, saves the user and assistant messages and
 * streams the reply into an EditableTextItem. requestVersion is bumped by every switch and send,
 * and stream and title callbacks compare it with the value they captured so that stale results
 * stop updating the screen. The two context lists are parallel by index and are only changed while
 * holding the recentContents lock.
 */
package app.chat2;

import android.content.Context;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.chat.AssistantUtils;
import app.chat.ChatMessage;
import app.chat.ChatSessionInfo;
import app.chat.CopilotMessage;
import app.chat.CopilotStore;
import app.chat.CopilotSuggestion;
import app.chat.CopilotThread;
import app.feed.ConfigItem;
import app.feed.EditableTextItem;
import app.feed.LinkItem;
import app.feed.SelectableItem;
import app.feed.SimpleTextItem;
import app.feed.TextItem;
import logging.Logger;
import app.storage.WebViewSettings;
import app.ui2.SingleEventLiveData;
import com.valmeno.support.utils.StringUtils;

import io.noties.markwon.Markwon;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import mark.via.common.rx.AutoDisposeViewModel;

import io.reactivex.rxjava3.core.Maybe;

import app.lifecycle.LifecycleProvider;

import androidx.core.util.Pair;

/**
 * Screen state hub for the Chat feature.
 * It loads providers, switches sessions, applies prompt templates, and streams responses through the repository.
 */
public class ChatViewModel extends AutoDisposeViewModel {
    /**
     * Size of the rolling context window. switchSession takes context only from the last 18
     * messages, and rememberContext trims the oldest entry once the lists hold more than that.
     */
    private static final int RECENT_MESSAGE_COUNT = 18;

    public final CopilotStore repository;
    public final WebViewSettings settings;
    public final Markwon markdown;
    /**
     * Text of the thread's system message, set by createSession or by switchSession from the first
     * message with role "system". It is sent first in every request when it is non-empty, and
     * switchSession writes it from the io thread.
     */
    public String systemPrompt = null;
    /**
     * Parallel to recentIds: recentContents[i] is the request form of the message whose id is
     * recentIds[i], so every add or removal touches both lists at the same index.
     */
    public final List<ChatMessage> recentContents = new ArrayList<>();
    public final List<String> recentIds = new ArrayList<>();
    /**
     * Provider loaded by loadChatModel. While it is null, getAvailableModels and resolveModelName
     * return null.
     */
    public ChatSessionInfo currentChat = null;
    public final MutableLiveData<List<CopilotThread>> chatList = new MutableLiveData<>();
    public final MutableLiveData<CopilotThread> currentSession = new MutableLiveData<>();
    public final MutableLiveData<List<TextItem>> messages = new MutableLiveData<>();
    public final MutableLiveData<Boolean> loading = new MutableLiveData<>();
    public final MutableLiveData<Integer> messageCount = new MutableLiveData<>();
    public final MutableLiveData<Integer> scrollTarget = new MutableLiveData<>();
    public final MutableLiveData<LinkItem> webpage = new MutableLiveData<>();
    public final SingleEventLiveData<Integer> tabIndex = new SingleEventLiveData<>();
    public final MutableLiveData<Boolean> expanded = new MutableLiveData<>();
    public final MutableLiveData<List<SelectableItem<CopilotSuggestion>>> promptOptions = new MutableLiveData<>();
    public final MutableLiveData<Integer> selectedTab = new MutableLiveData<>();
    public final SingleEventLiveData<Object> refreshSignal = new SingleEventLiveData<>();
    public final SingleEventLiveData<Object> updateSignal = new SingleEventLiveData<>();
    public final SingleEventLiveData<String> query = new SingleEventLiveData<>();

    /**
     * Incremented by switchSession and sendMessage. Async callbacks capture it first and drop
     * their result if it has changed in the meantime.
     */
    public int requestVersion;
    /**
     * Time of the last streamed write. It is shared across requests and throttles updateMessage to
     * about once every 2 seconds.
     */
    public long lastSendTime;

    public ChatViewModel(
            WebViewSettings settings,
            CopilotStore repository,
            Markwon markdown
    ) {
        this.repository = repository;
        this.settings = settings;
        this.markdown = markdown;
    }

    public void setWebpage(LinkItem value) {
        webpage.setValue(value);
    }

    public void saveModelName(String value) {
        if (value == null || value.isEmpty()) return;
        settings.setChatModel(value);
    }

    /**
     * Rebuilds the options so that only the one whose id equals value is selected; a null or
     * unmatched value leaves none selected. Unchanged options are reused, and the LiveData is set
     * only if some flag flipped. For example, with default selected, value "A" changes two entries
     * and publishes, while value "default" changes nothing and publishes nothing.
     */
    public void selectPrompt(String value) {
        var list = promptOptions.getValue();
        if (list == null || list.isEmpty()) return;

        var updated = new ArrayList<SelectableItem<CopilotSuggestion>>();
        int changed = 0;
        for (var option : list) {
            boolean selected = value != null && value.equals(option.item().getId());
            if (selected == option.isSelected()) {
                updated.add(option);
            } else {
                updated.add(new SelectableItem<>(option.item(), selected));
                changed++;
            }
        }
        if (changed > 0) promptOptions.setValue(updated);
    }

    public void setExpanded(boolean value) {
        expanded.setValue(value);
    }

    public void setQuery(String value) {
        query.setValue(value);
    }

    // Clears the loading flag off the UI thread once the repository reports true.
    public void refreshOnlineStatus() {
        // A false result completes the Maybe without an emission, so loading keeps its current
        // value.
        io.reactivex.rxjava3.core.Single.fromCallable(repository::cancelStream)
                .filter(v -> v)
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .to(LifecycleProvider.autoDisposable(this))
                .subscribe(v -> {
                    loading.setValue(false);
                }, Logger::e);
    }

    /**
     * Adds a message to the rolling context unless it is null, carries flag bit 1 (the error mark
     * set by sendMessage) or has empty content.
     */
    public final void rememberContext(CopilotMessage message) {
        if (message == null) return;
        boolean hidden = (message.getFlags() & 1) != 0;
        if (hidden || TextUtils.isEmpty(message.getContent())) return;

        // The lists are shared with the io and stream threads, so each change holds their lock.
        synchronized (recentContents) {
            // Drops the oldest pair only when more than 18 entries are held, so after the add the
            // lists never grow past 19 entries.
            if (recentContents.size() > RECENT_MESSAGE_COUNT) {
                recentContents.remove(0);
                recentIds.remove(0);
            }

            recentContents.add(message.toRequestMessage());
            recentIds.add(message.getId());
        }
    }

    /**
     * Null or empty varargs publish nothing; a null current value starts from an empty list, and
     * the values are appended in the order given.
     */
    public final void appendMessages(TextItem... values) {
        if (values == null || values.length == 0) return;
        var source = messages.getValue();
        // copy to get new list instance
        var list = source == null ? new ArrayList<TextItem>() : new ArrayList<>(source);
        for (var value : values) list.add(value);
        messages.setValue(list);
    }

    public void setSelectedTab(int tab) {
        selectedTab.setValue(tab);
    }

    public void requestRefresh() {
        refreshSignal.sendNullEvent();
    }

    public LiveData<Object> getUpdateSignal() {
        return updateSignal;
    }

    public LiveData<CopilotThread> getCurrentSessionLive() {
        return currentSession;
    }

    public LiveData<List<CopilotThread>> getChatList() {
        return chatList;
    }

    public LiveData<String> getQuery() {
        return query;
    }

    public LiveData<Integer> getMessageCount() {
        return messageCount;
    }

    public LiveData<Boolean> getExpanded() {
        return expanded;
    }

    public void setScrollTarget(int value) {
        scrollTarget.setValue(value);
    }

    public void setTabIndex(int value) {
        tabIndex.setValue(value);
    }

    /**
     * Calls repository.deleteMessage with the current thread's id on the io thread. Only when that
     * returns true does it clear the preview, bump updatedAt and save the thread, and then, on the
     * main thread, force-reload the same thread and signal the list.
     */
    public void markSessionRead() {
        var current = getCurrentSession();
        if (current == null) return;
        io.reactivex.rxjava3.core.Single.fromCallable(() -> {
                    if (!repository.deleteMessage(current.getId())) return false;
                    // touch preview
                    current.setPreview(null);
                    current.setUpdatedAt(System.currentTimeMillis());
                    repository.updateThread(current.getId(), current);
                    return true;
                }).subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io()).observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread()).to(LifecycleProvider.autoDisposable(this))
                .subscribe(v -> {
                    if (!v) return;
                    // force is required here because the id equals the one already shown, which
                    // the unforced path would skip.
                    switchSession(current.getId(), true);
                    updateSignal.sendNullEvent();
                }, Logger::e);
    }

    /**
     * Passes the id to deleteSuggestion. On success it also removes the entry with that id from
     * the context lists on the io thread, and then from the visible message list on the main
     * thread through onSessionDeleted.
     */
    public void deleteSession(String threadId) {
        if (threadId == null || threadId.isEmpty()) return;

        io.reactivex.rxjava3.core.Single.fromCallable(() -> {
                    boolean success = repository.deleteSuggestion(threadId);
                    if (success) {
                        synchronized (recentContents) {
                            int index = recentIds.indexOf(threadId);
                            if (index >= 0) {
                                recentIds.remove(index);
                                recentContents.remove(index);
                            }
                        }
                    }
                    return success;
                }).subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io()).observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread()).to(LifecycleProvider.autoDisposable(this))
                .subscribe(v -> {
                    if (!v) return;
                    onSessionDeleted(threadId, true);
                }, Logger::e);
    }

    /**
     * Deletes the given threads on the io thread. If one of them is the thread on screen, the
     * selection is cleared after the list reloads; nothing changes on screen when deleteThreads
     * returns false.
     */
    public void checkSessionsExist(String[] threadIds) {
        if (threadIds == null || threadIds.length == 0) return;

        io.reactivex.rxjava3.core.Single.fromCallable(() -> {
                    // The match is computed before deleting, so it reflects the thread that was
                    // shown when the work started.
                    var current = getCurrentSession();
                    boolean matched = false;
                    if (current != null) {
                        for (var id : threadIds) {
                            if (id.equals(current.getId())) {
                                matched = true;
                                break;
                            }
                        }
                    }
                    boolean deleted = repository.deleteThreads(threadIds);
                    return Pair.create(deleted, matched);
                }).subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io()).observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread()).to(LifecycleProvider.autoDisposable(this))
                .subscribe(v -> {
                    if (!v.first) return;
                    reloadChats();
                    if (v.second) selectSession(null);
                }, Logger::e);
    }

    public LiveData<Integer> getTabIndex() {
        return tabIndex;
    }

    /**
     * Builds a Markdown export of the current thread. User messages become "## " headings, other
     * messages follow as paragraphs, and reasoning is quoted with "> " on each line. Returning
     * null makes the Maybe complete empty, both when no thread is selected and when nothing was
     * written.
     */
    public Maybe<String> buildExportText() {
        return Maybe.fromCallable(() -> {
            var current = getCurrentSession();
            if (current == null) return null;

            var list = repository.listMessages(current.getId());
            var text = new StringBuilder();
            var first = true;
            for (var message : list) {
                //skip system prompt
                if (first) {
                    if ("system".equals(message.getRole())) continue;
                    first = false;
                }

                if ("user".equals(message.getRole())) {
                    text.append("## ").append(message.getContent()).append("\n\n");
                } else {
                    if (!TextUtils.isEmpty(message.getReasoningContent())) {
                        text.append("> ").append(message.getReasoningContent().replace("\n", "\n> ")).append("\n\n");
                    }
                    text.append(message.getContent()).append("\n\n");
                }
            }
            return text.length() > 0 ? text.toString() : null;
        });
    }

    public LiveData<LinkItem> getWebpage() {
        return webpage;
    }

    public List<String> getAvailableModels() {
        return currentChat == null ? null : currentChat.getModels();
    }

    public LiveData<Integer> getSelectedTab() {
        return selectedTab;
    }

    /**
     * Keeps the saved model if the provider offers it and otherwise falls back to getFirstModel.
     * For example, saved "x" with models [a, b] yields the first model.
     */
    public String resolveModelName() {
        if (currentChat == null || currentChat.getModels() == null) return null;
        var value = settings.getChatModel();
        return currentChat.getModels().contains(value) ? value : currentChat.getFirstModel();
    }

    public LiveData<Object> getRefreshSignal() {
        return refreshSignal;
    }

    public final CharSequence formatContent(CopilotMessage message) {
        return markdown.toMarkdown(formatMessageText(message));
    }

    /**
     * Prefixes every reasoning line with ">" so it renders as a Markdown quote, then appends the
     * content after a blank line. For example, reasoning "a\nb" with content "c" gives
     * ">a\n>b\n\nc". Without reasoning, only the content is returned.
     */
    public final String formatMessageText(CopilotMessage message) {
        if (message.getReasoningContent() != null && !message.getReasoningContent().isEmpty()) {
            var text = new StringBuilder();

            text.append(">").append(message.getReasoningContent().replace("\n", "\n>"));

            if (message.getContent() != null && !message.getContent().isEmpty()) {
                text.append("\n\n").append(message.getContent());
            }

            return text.toString();
        } else {
            return StringUtils.defaultEmptyString(message.getContent());
        }
    }

    /**
     * Expands the selected template for a message in an existing thread. With no selection or the
     * default option the content is returned unchanged; a template without variables is prepended
     * on its own line; otherwise each required key is replaced. With no webpage passed only
     * {{input}} and {{time}} resolve, so "Fix: {{input}}" with content "teh" becomes "Fix: teh".
     */
    public final String applyPromptTemplate(String content) {
        var selected = getSelectedPromptTemplate();
        if (selected == null || "default".equals(selected.getId())) return content;
        if (selected.hasNoRequired()) return selected.getContent() + "\n" + content;
        var result = selected.getContent();
        for (var key : selected.getRequired()) {
            var value = resolveTemplateVariable(key, null, content);
            result = result.replace(key, StringUtils.defaultEmptyString(value));
        }

        return result;
    }

    /**
     * User messages become SimpleTextItems and every other role becomes an EditableTextItem, which
     * the cast in sendMessage relies on.
     */
    public final TextItem toMessage(CopilotMessage message) {
        if ("user".equals(message.getRole())) {
            return new SimpleTextItem(message.getId(), markdown.toMarkdown(message.getContent()));
        } else {
            return new EditableTextItem(message.getId(), formatContent(message));
        }
    }

    /**
     * Runs on the subscriber's thread. A null or empty id, or a missing message, makes the Maybe
     * complete empty.
     */
    public Maybe<String> loadMessageText(String id) {
        return Maybe.fromCallable(() -> {
            if (id == null || id.isEmpty()) return null;

            var message = repository.getMessage(id);
            return message == null ? null : formatMessageText(message);
        });
    }

    public LiveData<Boolean> getLoading() {
        return loading;
    }

    public LiveData<List<TextItem>> getMessages() {
        return messages;
    }

    public LiveData<Integer> getScrollTarget() {
        return scrollTarget;
    }

    /**
     * Returns the first selected option's template, or null when the options are not loaded or
     * none is selected.
     */
    public final CopilotSuggestion getSelectedPromptTemplate() {
        var list = promptOptions.getValue();
        if (list == null || list.isEmpty()) return null;
        for (var option : list) {
            if (option.isSelected()) return option.item();
        }

        return null;
    }

    public LiveData<List<SelectableItem<CopilotSuggestion>>> getPromptOptions() {
        return promptOptions;
    }

    /**
     * Unlike applyPromptTemplate, this passes the webpage and no message, so {{input}} expands to
     * an empty string. With the default option, the prompt comes from AssistantUtils for the
     * webpage.
     */
    public final String buildSystemPrompt(LinkItem selectedItem) {
        var selected = getSelectedPromptTemplate();
        if (selected == null || "default".equals(selected.getId())) {
            return AssistantUtils.buildSystemPrompt(selectedItem, null);
        }

        if (selected.hasNoRequired()) return selected.getContent();
        var result = selected.getContent();
        for (var key : selected.getRequired()) {
            if (key == null || key.isEmpty()) continue;
            var value = resolveTemplateVariable(key, selectedItem, null);
            result = result.replace(key, StringUtils.defaultEmptyString(value));
        }
        return result;
    }

    public final CopilotThread getCurrentSession() {
        return currentSession.getValue();
    }

    /**
     * Creates and stores a new session for the first message.
     */
    public final CopilotThread createSession(String content) {
        var session = new CopilotThread();
        session.setId(UUID.randomUUID().toString());
        session.setCreatedAt(System.currentTimeMillis());
        session.setUpdatedAt(session.getCreatedAt());
        // The preview is the first message shortened to 200 characters, or a single space if that
        // result is empty.
        session.setPreview(StringUtils.defaultIfEmpty(StringUtils.ellipsizeString(content, 200), " "));

        updateSignal.sendNullEvent();//update list
        // The session must be current before generateTitle runs, because that method returns early
        // when no session is set.
        currentSession.setValue(session);

        // set system prompt
        var selectedItem = webpage.getValue();
        systemPrompt = buildSystemPrompt(selectedItem);
        // The system message is saved together with the thread, so switchSession can later restore
        // systemPrompt from it.
        repository.saveThread(session);
        var message = CopilotMessage.createSystemMessage(systemPrompt, session.getId());
        repository.saveMessage(message);

        generateTitle(content);

        // For a ConfigItem webpage, the thread is renamed to the item's key.
        if (selectedItem instanceof ConfigItem) {
            repository.renameThread(session.getId(), ((ConfigItem) selectedItem).getKey());
        }

        return session;
    }

    /**
     * Maps a template key to its value. Unknown keys, and webpage keys without a page, give null,
     * which callers replace with an empty string. {{webpage_content}} needs a ConfigItem, and
     * {{time}} is formatted in the default locale with weekday and zone.
     */
    public final String resolveTemplateVariable(String key, LinkItem selectedItem, String message) {
        if ("{{webpage_url}}".equals(key)) {
            return selectedItem == null ? null : selectedItem.getLink();
        } else if ("{{webpage_title}}".equals(key)) {
            return selectedItem == null ? null : selectedItem.getTitle();
        } else if ("{{webpage_content}}".equals(key)) {
            return selectedItem instanceof ConfigItem ? ((ConfigItem) selectedItem).getValue() : null;
        } else if ("{{time}}".equals(key)) {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss EEEE (ZZZZ)", Locale.getDefault()).format(new Date());
        } else if ("{{input}}".equals(key)) {
            return message;
        } else {
            return null;
        }
    }

    /**
     * Asks the configured provider for a short title on the io thread. If the response reports
     * isStreaming with non-empty content, the trimmed text becomes the name; otherwise the input
     * shortened to 20 characters is used. The requestVersion captured here lets onTitleGenerated
     * ignore results that arrive after a later switch or send.
     */
    public final void generateTitle(String value) {
        var current = getCurrentSession();
        if (current == null) return;
        var version = requestVersion;
        io.reactivex.rxjava3.core.Single.fromCallable(() -> {
                    var messages = new ArrayList<ChatMessage>();
                    var prompt = "Act as an Expert Title Summarizer. Generate a concise summary title (max 10 words, one sentence) in the same language as the input text. If the input contains proper terms (e.g., 'Java/Python'), prioritize the user's language context over term language. Avoid markdown formatting.";
                    messages.add(new ChatMessage(prompt, "system"));
                    var link = webpage.getValue();
                    // When a webpage is set, its title is sent as an extra user message ahead of
                    // the input.
                    if (link != null) messages.add(ChatMessage.userMessage(link.getTitle()));
                    messages.add(ChatMessage.userMessage(value));
                    var model = settings.getChatProvider();
                    var response = repository.createResult(messages, model, resolveModelName());
                    if (response.isStreaming() && response.getChatMessage() != null && !TextUtils.isEmpty(response.getChatMessage().getContent())) {
                        current.setName(response.getChatMessage().getContent().trim());
                    } else {
                        current.setName(StringUtils.ellipsizeString(value, 20));
                    }

                    return repository.updateThread(current.getId(), current);
                }).subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io()).observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread()).to(LifecycleProvider.autoDisposable(this))
                .subscribe(v -> onTitleGenerated(version, v), Logger::e);
    }

    public boolean hasWebpage() {
        return webpage.getValue() != null;
    }

    public boolean isLoading() {
        return loading.getValue() != null && loading.getValue() == Boolean.TRUE;
    }

    // Loads the configured provider, whose models are offered by getAvailableModels().
    public void loadChatModel() {
        io.reactivex.rxjava3.core.Single.fromCallable(() -> {
                    var model = settings.getChatProvider();
                    // Wrapped in Optional because an RxJava Single cannot emit null when no
                    // provider is found.
                    return java.util.Optional.ofNullable(repository.getProvider(model));
                }).subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io()).observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread()).to(LifecycleProvider.autoDisposable(this))
                .subscribe(v -> onCurrentChatLoaded(v.orElse(null)), Logger::e);
    }

    private void onCurrentChatLoaded(ChatSessionInfo value) {
        currentChat = value;
    }

    public void selectSession(String threadId) {
        switchSession(threadId, false);
    }

    /**
     * Switches the visible conversation.
     * Passing null or an empty id clears the current state; force reloads even when the id is already shown.
     */
    public void switchSession(String threadId, boolean force) {
        // Without force, an empty id while nothing is shown, or the id already shown, returns
        // before any state changes.
        var current = getCurrentSession();
        if (!force) {
            if (TextUtils.isEmpty(threadId)) {
                if (current == null) return;
            } else if (current != null && threadId.equals(current.getId())) {
                return;
            }
        }

        // Bumping the version turns running stream and title callbacks stale, and
        // refreshOnlineStatus may then clear loading.
        requestVersion++;
        refreshOnlineStatus();
        // An empty id resets to a blank conversation synchronously and reloads the options that
        // apply to a new thread.
        if (threadId == null || threadId.isEmpty()) {
            systemPrompt = null;
            synchronized (recentContents) {
                recentContents.clear();
                recentIds.clear();
            }
            currentSession.setValue(null);
            messages.setValue(new ArrayList<>());
            loading.setValue(false);
            reloadPrompts();
            return;
        }

        io.reactivex.rxjava3.core.Single.fromCallable(() -> {
                    var thread = repository.getThread(threadId);
                    var list = repository.listMessages(threadId);
                    // build context message
                    systemPrompt = null;
                    int start = -1;
                    var count = list.size();
                    for (int i = 0; i < count; i++) {
                        if (systemPrompt == null && "system".equals(list.get(i).getRole())) {
                            start = i;
                            systemPrompt = list.get(i).getContent();
                            break;
                        }
                    }

                    var value = new ArrayList<TextItem>();

                    synchronized (recentContents) {
                        recentContents.clear();
                        recentIds.clear();

                        int maxSize = list.size();
                        // load 18 items for context
                        int filterIndex = Math.max(start + 1, maxSize - RECENT_MESSAGE_COUNT);
                        for (int i = start + 1; i < maxSize; i++) {
                            CopilotMessage it = list.get(i);
                            value.add(toMessage(it));

                            if (i >= filterIndex) {
                                boolean hidden = (it.getFlags() & 1) != 0;
                                if (!hidden && it.getContent() != null && !it.getContent().isEmpty()) {
                                    recentContents.add(it.toRequestMessage());
                                    recentIds.add(it.getId());
                                }
                            }
                        }
                    }

                    return Pair.create(thread, value);
                }).subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io()).observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread()).to(LifecycleProvider.autoDisposable(this))
                .subscribe(v -> {
                    // If the thread no longer exists, the current state is left untouched, but the
                    // prompt options still reload.
                    if (v.first != null) {
                        currentSession.setValue(v.first);
                        messages.setValue(v.second);
                        loading.setValue(false);
                    }

                    reloadPrompts();
                }, Logger::e);
    }

    /**
     * Builds the options on the io thread. With no thread shown it asks listRecentThreads for 1
     * and skips type 2; otherwise it asks for 2 and skips type 1. An item is kept only when its
     * flag bit 1 is set exactly when a webpage is attached to a new thread, so while a thread is
     * open only items with the bit clear remain.
     */
    public void reloadPrompts() {
        io.reactivex.rxjava3.core.Single.fromCallable(() -> {
                    boolean source = getCurrentSession() == null;
                    var result = new ArrayList<SelectableItem<CopilotSuggestion>>();
                    var list = repository.listRecentThreads(source ? 1 : 2);
                    boolean webpage = source && hasWebpage();
                    for (var it : list) {
                        if (source && it.getType() == 2) continue;
                        if (!source && it.getType() == 1) continue;
                        if (webpage == ((it.getFlags() & 1) == 0)) continue;
                        result.add(new SelectableItem<>(it, false));
                    }

                    // The default option is inserted first and selected only when some template
                    // matched. An empty result leaves promptOptions empty, and
                    // getSelectedPromptTemplate then returns null.
                    if (!result.isEmpty()) {
                        var option = new CopilotSuggestion();
                        option.setId("default");
                        option.setName("Casual chat");
                        result.add(0, new SelectableItem<>(option, true));
                    }

                    return result;
                }).subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io()).observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread()).to(LifecycleProvider.autoDisposable(this))
                .subscribe(v -> onPromptOptionsLoaded(v), Logger::e);
    }

    private void onPromptOptionsLoaded(List<SelectableItem<CopilotSuggestion>> value) {
        promptOptions.setValue(value);
    }

    /**
     * Fills chatList with the result of listProviders, fetched on the io thread.
     */
    public void reloadChats() {
        io.reactivex.rxjava3.core.Single.fromCallable(repository::listProviders)
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io()).observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .to(LifecycleProvider.autoDisposable(this))
                .subscribe(this::onChatListLoaded, Logger::e);
    }

    private void onChatListLoaded(List<CopilotThread> value) {
        chatList.setValue(value);
    }

    /**
     * Removes the last item whose id equals value. If that was the final item, the thread preview
     * is recomputed from the new last item, or cleared when none remain, then saved and signalled
     * before messages is republished.
     */
    private void onSessionDeleted(String value, boolean removed) {
        if (!removed) return;

        var list = messages.getValue();
        if (list == null || list.isEmpty()) return;

        var updated = new ArrayList<>(list);
        boolean deleted = false;
        boolean lastChanged = false;
        for (int i = updated.size() - 1; i >= 0; i--) {
            if (value.equals(updated.get(i).getId())) {
                updated.remove(i);
                // After the removal, i equals the new size only when the removed item was the last
                // one; for example, removing index 4 of 5 items leaves a size of 4.
                lastChanged = (i == updated.size()); //notify if last item changed
                deleted = true;
                break;
            }
        }

        if (deleted) {
            var current = getCurrentSession();
            if (lastChanged && current != null) {
                if (updated.isEmpty()) {
                    current.setPreview(null);
                } else {
                    var previous = StringUtils.ellipsize(updated.get(updated.size() - 1).getText(), 200);
                    current.setPreview(StringUtils.defaultIfEmpty(previous == null ? null : previous.toString(), " "));
                }

                // This repository write runs on the main thread, because onSessionDeleted is only
                // called from a main-thread subscriber.
                repository.updateThread(current.getId(), current);
                updateSignal.sendNullEvent();//update list
            }

            messages.setValue(updated);
        }
    }

    /**
     * Reassigning the same session object makes observers see the new name. The result is dropped
     * when the update failed or the version has moved on.
     */
    private void onTitleGenerated(int version, Boolean success) {
        if (!success || version != requestVersion) return;
        // update current session info
        currentSession.setValue(currentSession.getValue());
    }

    /**
     * Sends a prompt and streams the assistant response into the currently visible conversation.
     */
    public void sendMessage(String inputText, WeakReference<Context> contextRef) {
        // Must run on the main thread: it sets LiveData directly and saves the new thread and
        // messages on the calling thread.
        if (inputText == null || inputText.isEmpty()) return;
        requestVersion++;
        loading.setValue(true);

        var message = inputText;
        // Start a new thread for the first prompt.
        var current = getCurrentSession();
        // A new thread gets the raw text, because createSession puts the template into the system
        // prompt. In an existing thread, the template is applied to the user message itself.
        if (current == null) {
            current = createSession(message);
            reloadPrompts();
        } else {
            message = applyPromptTemplate(message);
        }

        var list = new ArrayList<ChatMessage>();
        if (systemPrompt != null && !systemPrompt.isEmpty())
            list.add(new ChatMessage(systemPrompt, "system"));

        // save user message
        var user = CopilotMessage.createUserMessage(message, current.getId());
        repository.saveMessage(user);

        // The user message enters the context before the copy, so the request ends with it. The
        // assistant placeholder is only remembered once it completes.
        rememberContext(user);
        synchronized (recentContents) {
            list.addAll(recentContents);
        }

        var answer = CopilotMessage.createAssistantMessage("", current.getId());
        // The cast holds because the assistant role never maps to a SimpleTextItem. This item is
        // updated in place as text streams in.
        var model = (EditableTextItem) toMessage(answer);
        appendMessages(toMessage(user), model);

        // Index of the assistant item, published as messageCount on each update.
        int position = messages.getValue().size() - 1;
        var json = settings.getChatProvider();
        var name = resolveModelName();

        repository.saveMessage(answer);

        int version = requestVersion;
        Logger.d("send message");
        // The callback changes LiveData only through postValue or a main-thread task, so it does
        // not depend on which thread the repository calls it on.
        repository.streamChatWithContext(list, json, name, response -> {
            if (response.getChatMessage() != null) {
                answer.setReasoningContent(response.getChatMessage().getReasoningContent());
                answer.setContent(response.getChatMessage().getContent());
                answer.setUpdatedAt(System.currentTimeMillis());
            }

            // A response counts as finished when it reports isStreaming or isPending. A finished
            // response that is not isStreaming and has no content and no reasoning is turned into
            // an error message.
            boolean complete = response.isStreaming() || response.isPending();
            boolean hasMessage = response.isStreaming() || !TextUtils.isEmpty(answer.getContent()) || !TextUtils.isEmpty(answer.getReasoningContent());
            boolean remember = complete && !hasMessage;
            if (remember) {
                // Flag bit 1 keeps the error out of rememberContext and out of the context that
                // switchSession loads.
                answer.setFlags(1);//mark error
                var error = AssistantUtils.getErrorMessage(contextRef.get(), response);
                answer.setContent(String.format(Locale.getDefault(), "❗%s", error));
            }

            // Past this check, only the latest request updates the item, the stored message and
            // the thread.
            if (requestVersion != version) return;//another request

            //update message text
            model.setText(formatContent(answer));

            // Persist at most every 2 seconds while streaming, and always when complete.
            if (complete || System.currentTimeMillis() - lastSendTime > 2000) {
                repository.updateMessage(answer.getId(), answer);
                lastSendTime = System.currentTimeMillis();
            }

            if (complete) {
                // The thread's updatedAt and its preview, taken from the formatted item text and
                // capped at 200 characters, are saved together.
                var thread = getCurrentSession();

                //update thread
                thread.setUpdatedAt(System.currentTimeMillis());
                var text = StringUtils.ellipsize(model.getText(), 200);
                thread.setPreview(StringUtils.defaultIfEmpty(text == null ? null : text.toString(), " "));
                updateSignal.postValue(null);//update list

                // Only a real reply enters the context, so error text is never sent back in later
                // requests.
                if (hasMessage) rememberContext(answer);
                repository.updateThread(thread.getId(), thread);
            }

            io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread().scheduleDirect(() -> {
                if (complete) {
                    Logger.d("message completed");
                    loading.setValue(false);
                }

                // messageCount is set on every chunk, not only when the reply completes.
                messageCount.setValue(position);
            });
        });
    }
}
