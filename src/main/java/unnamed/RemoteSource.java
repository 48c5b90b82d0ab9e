/*
 * A named source that exposes a session and takes requests whose result comes back as a string
 * through a callback.
 */
package unnamed;

public interface RemoteSource {

    public interface ResultCallback {

        void onResult(String str);
    }

    ScriptManagerApi getSession();

    String getName();

    boolean request(String str, int i, boolean z, boolean z2, ResultCallback resultCallback);
}
