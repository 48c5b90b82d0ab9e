/*
 * Dagger factory for ChatViewModel. get() pulls the settings, repository and Markwon instances
 * from three untyped providers, casts them and builds a new ViewModel on every call. The static
 * create and createViewModel methods build the factory or the ViewModel directly from what the
 * caller passes.
 */
package app.chat2;

import dagger.internal.Factory;

import io.noties.markwon.Markwon;

import app.chat.CopilotStore;

import app.storage.WebViewSettings;

import javax.inject.Provider;

public final class ChatViewModelFactory implements Factory {
    public final Provider settingsProvider;
    public final Provider repositoryProvider;
    public final Provider markdownProvider;

    public ChatViewModelFactory(
            Provider settingsProvider,
            Provider repositoryProvider,
            Provider markdownProvider
    ) {
        this.settingsProvider = settingsProvider;
        this.repositoryProvider = repositoryProvider;
        this.markdownProvider = markdownProvider;
    }

    public static ChatViewModelFactory create(
            Provider settingsProvider,
            Provider repositoryProvider,
            Provider markdownProvider
    ) {
        return new ChatViewModelFactory(settingsProvider, repositoryProvider, markdownProvider);
    }

    public static ChatViewModel createViewModel(WebViewSettings settings, CopilotStore store, Markwon markdown) {
        return new ChatViewModel(settings, store, markdown);
    }

    @Override
    public ChatViewModel get() {
        // The providers are raw, so a provider that returns a different type fails here with a
        // ClassCastException.
        return createViewModel((WebViewSettings) settingsProvider.get(), (CopilotStore) repositoryProvider.get(), (Markwon) markdownProvider.get());
    }
}
