/*
 * Wraps a fixed byte source as a response body; contentLength reports the timestamp field, and
 * contentType parses the url field or gives null when url is null.
 */
package unnamed;

public final class MediaSource extends NetResponseBody {

    public final ByteSource owner;
    public final long timestamp;
    public final String url;

    public MediaSource(String url, long timestamp, ByteSource owner) {
        this.url = url;
        this.timestamp = timestamp;
        this.owner = owner;
    }

    @Override
    public long contentLength() {
        return timestamp;
    }

    @Override
    public ContentType contentType() {
        return url == null ? null : ContentType.parse(url);
    }

    @Override
    public ByteSource source() {
        return owner;
    }
}
