/*
 * Keeps a local cache of remote feature toggles current and exposes the toggles the client now
 * holds. refreshFeatures first offers the cached file and its last-fetch time to the client, and
 * stops if the client accepts them. Otherwise it fetches fresh toggles under a persistent
 * per-install id, writes them to a temporary file synced to disk, and renames that file over the
 * cache. Being synchronized on the class, refreshes run one at a time.
 */
package app.features;

import android.content.Context;

import app.bookmarks2.DomainRules;
import app.bookmarks2.FeatureToggleClient;
import app.status.RemoteStatus;
import app.storage.PrefsStore;
import app.util.ChannelUtils;
import app.util.FileUtils;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;
import java.util.UUID;

public abstract class FeatureSync {

  public static DomainRules getStore() {
    return FeatureToggleClient.INSTANCE.getCurrentToggles();
  }

  public static synchronized void refreshFeatures(Context context) {
    PrefsStore features = new PrefsStore(context, "features");
    FeatureToggleClient client = FeatureToggleClient.INSTANCE;
    boolean preserveKeys = client.getUseShortHost();
    // The cn cache file and timestamp key are used only when the short host is on and the channel
    // is a cn channel.
    boolean cn = preserveKeys && ChannelUtils.isCnChannel();
    File storage = new File(
        context.getFilesDir(),
        cn ? "features_cn" : "features"
    );
    String fetchedOn = cn ? "last_fetched_cn" : "last_fetched";
    String cached = FileUtils.readTextFile(storage);
    if(client.applyCachedToggles(
        cached,
        features.getLong(fetchedOn, 0),
        System.currentTimeMillis()
    )) {
      return;
    }

    String uid = features.getString("uid", null);
    if(uid == null || uid.isEmpty()) {
      // Gives 32 uppercase hex characters from the dashless UUID, followed by the channel code.
      uid = UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.ROOT) + ChannelUtils.getChannelCode();
      features.putString("uid", uid);
    }

    String toggles = client.fetchToggles(
        uid,
        "Mozilla/5.0 (Linux; Android) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/90.0.4430.91 Mobile Safari/537.36 Via/7.5.0"
    );
    RemoteStatus.getInstance().setAvailable(toggles != null);
    if(toggles == null) {
      return;
    }

    File newFile = new File(context.getFilesDir(), "features.tmp");

    try(FileOutputStream fout = new FileOutputStream(newFile)) {
      byte[] input = toggles.getBytes(kotlin.text.Charsets.UTF_8);
      fout.write(input);

      FileDescriptor desc = fout.getFD();
      desc.sync();
    } catch(IOException ex) {
      logging.Logger.printError(ex);
      return;
    }

    if(!newFile.renameTo(storage)) {
      logging.Logger.printError(new IOException("Could not replace remote configuration cache"));
      return;
    }
    // Stored only after the rename succeeds, so a failed write keeps the previous timestamp.
    features.putLong(fetchedOn, System.currentTimeMillis());
  }

}
