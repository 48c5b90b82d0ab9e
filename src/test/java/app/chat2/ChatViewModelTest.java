package app.chat2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import app.chat.ChatDatabase;
import app.chat.ChatSessionInfo;
import app.chat.CopilotMessage;
import app.chat.ProviderManager;
import app.storage.MemoryCacheStore;
import app.storage.PrefsStore;
import app.storage.WebViewSettings;
import app.storage.WebViewSettingsImpl;

import io.noties.markwon.Markwon;

import java.lang.ref.WeakReference;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChatViewModelTest {
    private final MockWebServer server = new MockWebServer();
    private Context context;
    private ProviderManager store;
    private ChatViewModel viewModel;

    @Before
    public void setUp() throws Exception {
        server.start();
        context = ApplicationProvider.getApplicationContext();
        store = new ProviderManager(new ChatDatabase(context));
        // The selected provider's base URL points the assistant at the local server.
        ChatSessionInfo provider = new ChatSessionInfo();
        provider.setId("local");
        provider.setName("Local");
        provider.setTitle(server.url("/v1").toString());
        provider.setDescription("secret");
        provider.setModelsFromString("test-model");
        store.updateProvider(provider);
        WebViewSettings settings = new WebViewSettingsImpl(new PrefsStore(context, "settings"), new MemoryCacheStore());
        settings.setSelectedProviderId("local");
        viewModel = new ChatViewModel(settings, store, Markwon.create(context));
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    // The streamed chunks become the stored answer of the new conversation; the title request
    // (not streamed) gets a plain completion.
    @Test
    public void sentMessageGetsTheStreamedAnswer() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (!request.getBody().readUtf8().contains("\"stream\":true")) {
                    return new MockResponse().setBody("{\"choices\":[{\"message\":{\"role\":\"assistant\",\"content\":\"Greeting\"}}]}");
                }
                return new MockResponse().setHeader("Content-Type", "text/event-stream")
                        .setBody("data: {\"choices\":[{\"delta\":{\"role\":\"assistant\",\"content\":\"Hello\"}}]}\n\n"
                                + "data: {\"choices\":[{\"delta\":{\"content\":\", world\"}}]}\n\n"
                                + "data: [DONE]\n\n");
            }
        });

        CopilotMessage answer = send();

        assertEquals("Hello, world", answer.getContent());
        assertEquals(0, answer.getFlags());
    }

    // A refused request is stored as an error reply that names the status and the server's text,
    // and is kept out of the context.
    @Test
    public void errorStatusReachesTheConversation() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setResponseCode(401).setBody("invalid key");
            }
        });

        CopilotMessage answer = send();

        assertEquals("\u2757Copilot error response: 401, invalid key", answer.getContent());
        assertEquals(1, answer.getFlags());
    }

    // The export quotes the streamed reasoning and keeps the reply below it, out of the quote.
    @Test
    public void exportKeepsTheReplyOutOfTheReasoningQuote() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setHeader("Content-Type", "text/event-stream")
                        .setBody("data: {\"choices\":[{\"delta\":{\"role\":\"assistant\",\"reasoning_content\":\"Think\"}}]}\n\n"
                                + "data: {\"choices\":[{\"delta\":{\"content\":\"Hello\"}}]}\n\n"
                                + "data: [DONE]\n\n");
            }
        });

        send();

        assertEquals("## Say hi\n\n> Think\n\nHello\n\n", viewModel.buildExportText().blockingGet());
    }

    // Sends "Say hi" and returns the stored assistant reply once loading has ended.
    private CopilotMessage send() throws InterruptedException {
        viewModel.sendMessage("Say hi", new WeakReference<>(context));
        long end = System.currentTimeMillis() + 10000;
        while (Boolean.TRUE.equals(viewModel.getLoading().getValue()) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        for (CopilotMessage message : store.listMessages(viewModel.getCurrentSession().getId())) {
            if ("assistant".equals(message.getRole())) {
                return message;
            }
        }
        assertTrue("no stored answer", false);
        return null;
    }
}
