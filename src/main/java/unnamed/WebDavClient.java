/*
 * Issues single WebDAV requests over an HTTP client that never follows redirects by itself and
 * only answers auth challenges from the origin given to the constructor. request builds the call
 * from the method, headers and an optional string or file body. It then loops, following permitted
 * same-origin redirects itself. The final response becomes a DavResponse: the code alone on
 * failure, the body bytes and final URL for PROPFIND, and otherwise ETag and Last-Modified after
 * an optional download to a file.
 */
package unnamed;

import com.burgstaller.okhttp.digest.DigestAuthenticator;
import com.valmeno.wormhole.WebDavException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Map;
import java.util.Objects;

/**
 * WebDAV client which follows same-origin redirects itself and only authenticates
 * against the origin it was created for.
 *
 * @see #request
 */
public final class WebDavClient {


    public final HttpClient client;

    public WebDavClient(String url, String login, String password, boolean digest) throws WebDavException {
        final ParsedUrl parsedUrl = WebDavUtils.parseUrl(url);
        // Digest or Basic answering is picked once here, and both use the same login and password.
        final HttpAuthenticator realAuthenticator =
                digest ? new DigestAuthenticator(new LoginCredentials(login, password)) :
                        new BasicAuthenticator(new LoginCredentials(login, password));
        final HttpAuthenticator authenticator = (route, response) -> {
            ParsedUrl responseUrl = response.request().url();
            // Challenges from any other origin get null, so credentials are only offered to the
            // configured origin.
            if (WebDavUtils.areSameOrigin(parsedUrl, responseUrl)) {
                try {
                    return realAuthenticator.authenticate(route, response);
                } catch (IllegalStateException e) {
                    // challenge cannot be answered; continue without authentication
                }
            }
            return null;
        };

        // Automatic redirects are off so the loop in request can apply its own method and origin
        // rules.
        client = new HttpClient.Builder()
                .followRedirects(false)
                .authenticator(authenticator)
                .build();
    }

    /**
     * Request to the WebDAV server.
     *
     * @param method       WebDAV operation.
     * @param url          WebDAV resource URL.
     * @param headers      headers for the request; "Content-Type" also sets the type of the sent data.
     * @param requestBody  data to send; provide either this, requestFile or none at all.
     * @param requestFile  data to send; provide either this, requestBody or none at all.
     * @param downloadFile where to store downloaded data, if response is OK.
     * @return response object.
     * @throws WebDavException if anything fails.
     */
    public DavResponse request(String method, String url, Map<String, String> headers, String requestBody, String requestFile, String downloadFile) throws WebDavException {
        // These calls throw NullPointerException for a null argument before the try, so that
        // exception is not wrapped in WebDavException.
        method.getClass();
        url.getClass();
        headers.getClass();

        try {

            HttpRequest.Builder request = new HttpRequest.Builder().url(url);
            for (Map.Entry<String, String> header : headers.entrySet()) {
                request.addHeader(header.getKey(), header.getValue());
            }

            final String contentType = headers.get("Content-Type");
            final ContentType mediaType = (contentType != null) ? ContentType.parse(contentType) : null;

            // A file body takes precedence when both are given; with neither, the request has no
            // body.
            request.method(
                    method,
                    (requestFile != null) ? HttpRequestBody.fromFile(mediaType, new File(requestFile)) :
                            (requestBody != null) ? HttpRequestBody.fromString(mediaType, requestBody) :
                                    null);

            int redirected = 0;
            HttpRequest r = request.build();
            // Each pass sends r, and try-with-resources closes every response, including one left
            // by continue for a redirect.
            while (true) {
                try (HttpResponse response = client.newCall(r).execute()) {
                    final int responseCode = response.code();

                    switch (responseCode) {
                        case HttpURLConnection.HTTP_MOVED_PERM:
                        case HttpURLConnection.HTTP_MOVED_TEMP:
                        case HttpURLConnection.HTTP_SEE_OTHER:
                        case 307:
                        case 308:
                            ParsedUrl redirectUrl = null;

                            // 307 and 308 are followed for every method. 301, 302 and 303 are
                            // followed only for GET and HEAD, and PROPFIND also follows 301 and
                            // 302 but not 303.
                            if (responseCode == 307 || responseCode == 308
                                    || "GET".equals(method) || "HEAD".equals(method)
                                    || ("PROPFIND".equals(method) && responseCode != HttpURLConnection.HTTP_SEE_OTHER)) {
                                String location = response.header("Location");
                                redirectUrl = (location != null) ? r.url().resolve(location) : null;
                            }
                            // The counter allows 20 redirects. On the 21st, or with a cross-origin
                            // or missing Location, break leaves only the switch and the 3xx
                            // response is handled below.
                            if (redirectUrl != null && WebDavUtils.areSameOrigin(r.url(), redirectUrl) && redirected++ < 20) {
                                // Redirect:
                                r = r.newBuilder().url(redirectUrl).build();
                                continue;
                            }
                            break;
                    }

                    if (!response.isSuccessful())
                        return new DavResponse(responseCode);

                    final HttpResponseBody body = response.body();

                    if ("PROPFIND".equals(method))
                        return new DavResponse(responseCode, body.bytes(), response.request().url().toString());

                    if (downloadFile != null) {
                        final File targetFile = new File(downloadFile).getAbsoluteFile();

                        // The temporary file sits in the target's directory, so the rename below
                        // stays within that one directory.
                        final File tempTarget = File.createTempFile(
                                "dav",
                                ".tmp",
                                targetFile.getParentFile());

                        try {
                            try (final FileOutputStream fout = new FileOutputStream(Objects.requireNonNull(tempTarget))) {
                                InputStream in = body.byteStream();
                                StreamUtils.copy(Objects.requireNonNull(in), fout);
                            }

                            if (!tempTarget.renameTo(targetFile))
                                throw new IOException("Cannot replace download");

                        } finally {
                            // After a successful rename the temporary file no longer exists; after
                            // a failure this removes the partial copy.
                            tempTarget.delete();
                        }
                    }

                    return new DavResponse(responseCode, null, null, response.header("ETag"), response.header("Last-Modified"));
                }
            }
        } catch (IOException e) {
            // Only the method and the exception class name are reported, not the exception
            // message.
            throw new WebDavException("WebDAV " + method + " failed (" + e.getClass().getSimpleName() + ")");
        } catch (IllegalArgumentException e) {
            throw new WebDavException("Invalid WebDAV request");
        } catch (SecurityException e) {
            throw new WebDavException("WebDAV file access denied");
        }
    }

}
