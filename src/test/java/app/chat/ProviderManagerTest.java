package app.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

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
public class ProviderManagerTest {
    private final MockWebServer server = new MockWebServer();
    private final BlockingQueue<ChatStreamResponse> results = new LinkedBlockingQueue<>();
    private Context context;
    private ProviderManager store;

    @Before
    public void setUp() throws Exception {
        server.start();
        context = ApplicationProvider.getApplicationContext();
        store = new ProviderManager(new ChatDatabase(context));
        // The provider's base URL points the client at the local server.
        ChatSessionInfo provider = new ChatSessionInfo();
        provider.setId("local");
        provider.setName("Local");
        provider.setTitle(server.url("/v1").toString());
        provider.setDescription("secret");
        provider.setModelsFromString("test-model");
        store.updateProvider(provider);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    // As ChatViewModel sends a message: the stored provider's endpoint streams the answer in
    // chunks, and the last result holds the whole reply.
    @Test
    public void sentMessageGetsTheStreamedAnswer() throws Exception {
        server.enqueue(new MockResponse()
                .setHeader("Content-Type", "text/event-stream")
                .setBody("data: {\"id\":\"1\",\"choices\":[{\"delta\":{\"role\":\"assistant\",\"content\":\"Hello\"}}]}\n\n"
                        + "data: {\"id\":\"1\",\"choices\":[{\"delta\":{\"content\":\", world\"},\"finish_reason\":\"stop\"}]}\n\n"
                        + "data: [DONE]\n\n"));

        store.streamChatWithContext(messages(), "local", "test-model", results::add);

        ChatStreamResponse last = awaitFinal();
        assertTrue(last.isStreaming());
        assertEquals("assistant", last.getChatMessage().getRole());
        assertEquals("Hello, world", last.getChatMessage().getContent());
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("/v1/chat/completions", request.getPath());
        assertEquals("Bearer secret", request.getHeader("Authorization"));
        String body = request.getBody().readUtf8();
        assertTrue(body, body.contains("\"stream\":true") && body.contains("\"content\":\"Say hi\""));
    }

    // A refused request reaches the caller as a failed result whose message names the status
    // and the server's text.
    @Test
    public void errorStatusReachesTheCaller() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(401).setBody("invalid key"));

        store.streamChatWithContext(messages(), "local", "test-model", results::add);

        ChatStreamResponse last = awaitFinal();
        assertTrue(last.isPending());
        assertEquals("Copilot error response: 401, invalid key", AssistantUtils.getErrorMessage(context, last));
    }

    private static List<ChatMessage> messages() {
        return Collections.singletonList(ChatMessage.userMessage("Say hi"));
    }

    // Progress results (status 0) come first; the stream ends with one final or failed result.
    private ChatStreamResponse awaitFinal() throws InterruptedException {
        while (true) {
            ChatStreamResponse response = results.poll(10, TimeUnit.SECONDS);
            if (response == null || !response.isDone()) {
                return response;
            }
        }
    }
}
