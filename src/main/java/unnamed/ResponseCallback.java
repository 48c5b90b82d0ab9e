/*
 * Adapts a ResponseListener call to the owner's handleResponse and adds the tag fixed at
 * construction; the url and headers are not passed on.
 */
package unnamed;

import java.util.Map;

public final class ResponseCallback implements ResponseListener {
    public final ResponseHandler owner;
    public final String tag;

    public ResponseCallback(ResponseHandler owner, String tag) {
        this.owner = owner;
        this.tag = tag;
    }

    @Override
    public final void onResponse(String url, int statusCode, Throwable error, byte[] response, Map headers) {
        owner.handleResponse(statusCode, error, response, this.tag);
    }
}
