/*
 * Records heartbeats and hands them out as a compressed payload, with all storage work run on the
 * injected executor under this object's lock. flushHeartbeats writes the current time and user
 * agent to HeartbeatStorage. getHeartbeatsPayload reads and clears every stored record, builds a
 * JSON object with a heartbeats array and version "2", then gzips and Base64-encodes it. Both
 * return at once with an empty or null result while the user is locked, and storage is obtained
 * through storeProvider only when work runs.
 */
package unnamed;

import android.content.Context;
import android.util.Base64OutputStream;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/* Heartbeat Store Implementation
 * Stores and manages heartbeat data in a local persistence store
 */
public class HeartbeatStore implements HeartbeatPayloadSource, HeartbeatRecorder {

  /**
   * Supplies the HeartbeatStorage when get is called; the convenience constructor binds it to the
   * context and the persistence key.
   */
  public final LazyValue storeProvider;
  public final Set heartbeatAgents;
  public final Executor executor;
  public final LazyValue fetcherProvider;
  public final Context context;

  public HeartbeatStore(
      Context context, String persistenceKey, Set heartbeatAgent,
      LazyValue fetcherProvider, Executor executor
  ) {
    this(() -> new HeartbeatStorage(context, persistenceKey), heartbeatAgent, executor, fetcherProvider, context);
  }

  public HeartbeatStore(
      LazyValue storeProvider,
      Set heartbeatAgents,
      Executor executor,
      LazyValue fetcherProvider,
      Context context
  ) {
    this.storeProvider = storeProvider;
    this.heartbeatAgents = heartbeatAgents;
    this.executor = executor;
    this.fetcherProvider = fetcherProvider;
    this.context = context;
  }

  /**
   * Exposes the store as both HeartbeatPayloadSource and HeartbeatRecorder. It needs a Context, an
   * AppHandle for the persistence key, every HeartbeatAgent, a UserAgentSource provider and the
   * executor qualified with BackgroundTag.
   */
  public static ComponentSpec getComponent() {
    QualifiedType blockingExecutor = QualifiedType.of(BackgroundTag.class, Executor.class);
    return ComponentSpec.builder(HeartbeatStore.class, HeartbeatPayloadSource.class, HeartbeatRecorder.class)
        .add(DependencySpec.required(Context.class))
        .add(DependencySpec.required(AppHandle.class))
        .add(DependencySpec.setOf(HeartbeatAgent.class))
        .add(DependencySpec.providerOf(UserAgentSource.class))
        .add(DependencySpec.requiredQualified(blockingExecutor))
        .factory(
            container ->
                new HeartbeatStore(
                    (Context) container.get(Context.class),
                    ((AppHandle) container.get(AppHandle.class)).getPersistenceKey(),
                    container.setOf(HeartbeatAgent.class),
                    container.getProvider(UserAgentSource.class),
                    (Executor) container.getQualified(blockingExecutor))
        )
        .build();
  }

  // Retrieve stored heartbeats as a gzipped, Base64 encoded JSON string
  @Override
  public PendingResult getHeartbeatsPayload() {

    // Storage is not touched while the user is locked; callers get an empty string instead.
    if (!UserState.isUnlocked(this.context)) {
      return PendingResults.forValue("");
    }

    return PendingResults.call(
        this.executor,
        () -> {
          synchronized (this) {

            HeartbeatStorage storage = (HeartbeatStorage) this.storeProvider.get();
            List storedHeartbeats = storage.readAll();
            // Records are cleared right after reading, so each heartbeat appears in only one
            // payload.
            storage.clearAll();
            JSONArray heartbeatsArray = new JSONArray();
            for (int i = 0; i < storedHeartbeats.size(); i++) {
              HeartbeatRecord storedHeartbeat = (HeartbeatRecord) storedHeartbeats.get(i);
              JSONObject singleTimestamp = new JSONObject();
              singleTimestamp.put("agent", storedHeartbeat.getAgent());
              singleTimestamp.put("dates", new JSONArray(storedHeartbeat.getDates()));
              heartbeatsArray.put(singleTimestamp);
            }
            JSONObject heartbeatJson = new JSONObject();
            heartbeatJson.put("heartbeats", heartbeatsArray);
            heartbeatJson.put("version", "2");
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            // The streams are nested so the bytes are gzipped first and the compressed output is
            // then Base64-encoded; closing both finishes the gzip trailer before outputStream is
            // read.
            try (OutputStream base64OutputStream = new Base64OutputStream(outputStream, 11);
                 GZIPOutputStream opToClose = new GZIPOutputStream(base64OutputStream)) {
              opToClose.write(heartbeatJson.toString().getBytes("UTF-8"));
            }

            return outputStream.toString("UTF-8");
          }
        }
    );
  }

  // Process and store current heartbeat data asynchronously
  public PendingResult flushHeartbeats() {
    // With no registered agents, nothing is recorded.
    if (this.heartbeatAgents.size() <= 0) {
      return PendingResults.forValue(null);
    } else if (!UserState.isUnlocked(this.context)) {
      return PendingResults.forValue(null);
    }
    return PendingResults.call(
        this.executor,
        () -> {
          synchronized (this) {
            HeartbeatStorage storage = (HeartbeatStorage) this.storeProvider.get();
            // Each flush records one timestamp together with the user agent string fetched at call
            // time.
            storage.record(System.currentTimeMillis(), ((UserAgentSource) this.fetcherProvider.get()).getUserAgent());
            return null;
          }
        }
    );
  }
}
