package app.chat2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import androidx.fragment.app.Fragment;


import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.chat.ChatSessionInfo;
import app.chat.CopilotMessage;
import app.chat.CopilotStore;
import app.di.AppAccessor;
import app.webview.WebViewConfiguratorTest;
import mark.via.BrowserApp;
import mark.via.browser.BrowserFragment;
import testing.Ui;

@RunWith(RobolectricTestRunner.class)
@Config(application = BrowserApp.class)
public class PagerSheetFragmentTest {

    // The browser menu's assistant collects the page's text and opens the sheet on the page; the
    // question goes with the page to the configured provider, and the streamed answer is kept in
    // the thread, which a follow-up continues.
    @Test
    public void questionAboutThePageGetsTheStreamedAnswer() throws Exception {
        List<String> streamed = new ArrayList<>();
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String body = request.getBody().readUtf8();
                if (!body.contains("\"stream\":true")) {
                    return new MockResponse().setBody("{\"choices\":[{\"message\":{\"role\":\"assistant\",\"content\":\"Page\"}}]}");
                }
                streamed.add(body);
                return new MockResponse().setHeader("Content-Type", "text/event-stream")
                        .setBody("data: {\"choices\":[{\"delta\":{\"role\":\"assistant\",\"content\":\"It is\"}}]}\n\n"
                                + "data: {\"choices\":[{\"delta\":{\"content\":\" about cats.\"}}]}\n\n"
                                + "data: [DONE]\n\n");
            }
        });
        server.start();
        CopilotStore store = AppAccessor.getCopilotStore();
        ChatSessionInfo provider = new ChatSessionInfo();
        provider.setId("local");
        provider.setName("Local");
        provider.setTitle(server.url("/v1").toString());
        provider.setDescription("secret");
        provider.setModelsFromString("test-model");
        store.updateProvider(provider);
        AppAccessor.getPreferences().setSelectedProviderId("local");
        try {
            BrowserFragment browser = WebViewConfiguratorTest.showBrowser("https://www.example.org/cats");
            browser.runMenuItem(39);
            shadowOf(browser.getTabController().getCurrent().getWebView()).getLastEvaluatedJavascriptCallback()
                    .onReceiveValue("{\"reader\":false,\"text\":[\"Cats purr when content.\"]}");
            Ui.waitFor(() -> browser.getChildFragmentManager().getFragments().stream().anyMatch(f -> f instanceof PagerSheetFragment));
            PagerSheetFragment sheet = null;
            for (Fragment f : browser.getChildFragmentManager().getFragments()) {
                if (f instanceof PagerSheetFragment) sheet = (PagerSheetFragment) f;
            }
            final PagerSheetFragment shown = sheet;
            ChatFragment[] chat = new ChatFragment[1];
            Ui.waitFor(() -> {
                if (shown == null || !shown.isAdded()) return false;
                for (Fragment f : shown.getChildFragmentManager().getFragments()) {
                    if (f instanceof ChatFragment && f.getView() != null) chat[0] = (ChatFragment) f;
                }
                return chat[0] != null;
            });
            assertEquals(1, shown.pager.getCurrentItem());

            chat[0].inputField.setText("What is this page about?");
            chat[0].sendButton.performClick();
            Ui.waitFor(() -> !streamed.isEmpty() && !chat[0].viewModel.isLoading());

            assertTrue(streamed.get(0).contains("What is this page about?"));
            // The page goes with its link (JSON writes its slashes escaped) and its text.
            assertTrue(streamed.get(0).contains("www.example.org"));
            assertTrue(streamed.get(0).contains("Cats purr when content."));
            CopilotMessage answer = null;
            for (CopilotMessage message : store.listMessages(chat[0].viewModel.getCurrentSession().getId())) {
                if ("assistant".equals(message.getRole())) answer = message;
            }
            assertEquals("It is about cats.", answer.getContent());
            assertTrue(chat[0].messageAdapter.getItemCount() >= 2);

            // A follow-up goes in the same thread, with the earlier question and answer.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)); // past the send button's debounce
            chat[0].inputField.setText("Do they purr?");
            chat[0].sendButton.performClick();
            Ui.waitFor(() -> streamed.size() > 1 && !chat[0].viewModel.isLoading());
            assertTrue(streamed.get(1).contains("What is this page about?"));
            assertTrue(streamed.get(1).contains("It is about cats."));
            assertTrue(streamed.get(1).contains("Do they purr?"));
            assertEquals(4, store.listMessages(chat[0].viewModel.getCurrentSession().getId()).stream()
                    .filter(m -> !"system".equals(m.getRole())).count());
        } finally {
            server.shutdown();
        }
    }
}
