package app.util;

// Checks once a second while the progress dialog shows and gives up after five checks
public class RetryRunnable implements Runnable {
    public final HttpPoster poster;

    public RetryRunnable(HttpPoster poster) {
        this.poster = poster;
    }

    @Override
    public void run() {
        // A dismissed dialog means a result already arrived, so the chain ends.
        if (poster.progressDialog.isShowing()) {
            poster.retryCount++;
            // With checks one second apart, the fifth check reports a timeout about five seconds
            // after post.
            if (poster.retryCount < 5) {
                poster.handler.postDelayed(this, 1000L);
                return;
            }
            if (poster.connection != null) {
                poster.connection.disconnect();
            }
            ThreadUtils.runOnUiThread(
                poster.activity,
                () -> poster.onPostResult(2));
        }
    }
}
