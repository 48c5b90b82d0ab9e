/*
 * Runs on the main looper and passes each message's url, src and title strings to an optional
 * listener. Messages that arrive before a listener is set, or whose data bundle is empty, are
 * dropped.
 */
package mark.via.browser;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class UrlMessageHandler extends Handler {

    public UrlListener listener;

    public UrlMessageHandler() {
        super(Looper.getMainLooper());
    }

    public void setListener(UrlListener listener) {
        this.listener = listener;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (listener != null && !msg.getData().isEmpty()) {
            String url = msg.getData().getString("url");
            String src = msg.getData().getString("src");
            String title = msg.getData().getString("title");
            listener.onUrl(url, src, title);
        }
    }

    public interface UrlListener {
        void onUrl(String url, String src, String title);
    }

}
