package app.chat2;

import d6.d_2;

import app.text.e_2;

import app.chat.CopilotStore;

import app.storage.WebViewSettings;

import c7.a_2;

/**
 * Factory for ChatViewModel. A new instance is constructed on every get().
 */
public final class ChatViewModelFactory implements d_2 {
    public final a_2 settingsProvider;
    public final a_2 repositoryProvider;
    public final a_2 markdownProvider;

    public ChatViewModelFactory(
            a_2 settingsProvider,
            a_2 repositoryProvider,
            a_2 markdownProvider
    ) {
        this.settingsProvider = settingsProvider;
        this.repositoryProvider = repositoryProvider;
        this.markdownProvider = markdownProvider;
    }

    public static ChatViewModelFactory create(
            a_2 settingsProvider,
            a_2 repositoryProvider,
            a_2 markdownProvider
    ) {
        return new ChatViewModelFactory(settingsProvider, repositoryProvider, markdownProvider);
    }

    public static ChatViewModel createViewModel(WebViewSettings settings, CopilotStore store, e_2 markdown) {
        return new ChatViewModel(settings, store, markdown);
    }

    @Override
    public ChatViewModel get() {
        // Providers are cast in the order settings, repository, markdown. Passing them in any
        // other order fails with ClassCastException at get().
        return createViewModel((WebViewSettings) settingsProvider.get(), (CopilotStore) repositoryProvider.get(), (e_2) markdownProvider.get());
    }
}
