/*
 * Helpers for a WebDAV client that build and check resource URLs, parse server timestamps and
 * stream multistatus XML. URL building starts from requireBaseUrl, which accepts only a parseable
 * URL with no query or fragment, then appends path segments through the ParsedUrl builder.
 * Timestamps are normalised and then tried against a per-thread list of strict GMT formats. XML
 * bodies are fed through a SAX reader whose events go straight to a DavMultistatusParser. Checked
 * failures escape through sneakyThrow, so callers see them without a throws clause.
 */
package unnamed;

import com.valmeno.wormhole.WebDavException;

import java.io.ByteArrayInputStream;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.ext.DefaultHandler2;

public abstract class WebDavUtils {
    public static String buildSafeUrl(String base, String relativePath) {
        return buildUrl(base, relativePath, true);
    }

    public static final boolean areSameOrigin(ParsedUrl a, ParsedUrl b) {
        return isSameOrigin(a, b);
    }

    public static final ParsedUrl parseUrl(String url) throws WebDavException {
        return requireBaseUrl(url);
    }

    /**
     * With an empty relative path, an empty raw segment is added only when the base path lacks a
     * trailing slash, so the result always ends in '/'. With encodeAll, each segment goes through
     * addSegment after a check for dot segments; otherwise segments are added raw. Any
     * WebDavException from the base check or the dot check is rethrown unchecked.
     */
    public static final String buildUrl(String base, String relativePath, boolean encodeAll) {
        try {
            ParsedUrl baseUrl = requireBaseUrl(base);
            ParsedUrl.Builder builder = baseUrl.builder();
            if (relativePath.length() == 0) {
                if (!TextFunctions.endsWithChar(baseUrl.path(), '/', false, 2, (Object) null)) {
                    builder.addRawSegment("");
                }
            } else {
                for (String segment : (List<String>) TextFunctions.splitByChars(TextFunctions.splitByChar(relativePath, '/'), new char[]{'/'}, false, 0, 6, (Object) null)) {
                    if (encodeAll) {
                        // Reject "." and ".." segments, including percent-encoded dots
                        String decoded = TextReplacement.replaceString(segment, "%2e", ".", true);
                        if (Equality.equal(decoded, ".") || Equality.equal(decoded, "..")) {
                            throw new WebDavException("Invalid WebDAV resource path", 0, 2, null);
                        }
                        builder.addSegment(segment);
                    } else {
                        builder.addRawSegment(segment);
                    }
                }
            }
            return builder.build().toString();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Returns epoch milliseconds, or null when no pattern consumes the whole string.
     */
    public static final Long parseDateTime(String value) {
        // Normalize ISO 8601 timezone and fraction digits so SimpleDateFormat can parse them
        Character dateSeparator = TextSlices.charAtOrNull(value, 10);
        if (dateSeparator != null && dateSeparator.charValue() == 'T') {
            // A trailing 'Z' becomes "+0000", so the tail can match a numeric zone.
            if (TextFunctions.endsWithChar(value, 'Z', false, 2, (Object) null)) {
                value = TextSlices.dropLast(value, 1) + "+0000";
            }
            // The colon is removed only from a "+hh:mm" or "-hh:mm" tail, so ".12345+01:00" ends
            // as ".12345+0100".
            int timezoneStart = value.length() - 6;
            if (timezoneStart > 0 && TextFunctions.containsChar("+-", value.charAt(timezoneStart), false, 2, (Object) null) && value.charAt(value.length() - 3) == ':') {
                value = TextFunctions.removeRange(value, value.length() - 3, value.length() - 2).toString();
            }
            Character fractionSeparator = TextSlices.charAtOrNull(value, 19);
            if (fractionSeparator != null && fractionSeparator.charValue() == '.') {
                // The loop counts ASCII digits after the dot at index 19; ':' is the character
                // just past '9'.
                int index = 20;
                for (int i = 20; i < value.length(); i++) {
                    char ch = value.charAt(i);
                    if ('0' > ch || ch >= ':') {
                        break;
                    }
                    index++;
                }
                // A dot with no digits after it cannot be normalised, so the value is rejected at
                // once.
                if (index == 20) {
                    return null;
                }
                // The fraction is cut or zero-padded to exactly three digits: "12345" becomes
                // "123" and "5" becomes "500", the millisecond width the formats expect.
                value = TextFunctions.replaceRange(value, 20, index, (value.substring(20, index) + "000").substring(0, 3)).toString();
            }
        }
        for (SimpleDateFormat format : dateFormats.get()) {
            ParsePosition position = new ParsePosition(0);
            Date date = format.parse(value, position);
            // A match counts only if the parse position reaches the end, so trailing text never
            // yields a partial date.
            if (date != null && position.getIndex() == value.length()) {
                return Long.valueOf(date.getTime());
            }
        }
        return null;
    }

    /**
     * Returns null when the base is not parseable or the reference cannot be resolved against it.
     */
    public static final List<String> resolveSegments(String base, String reference) {
        ParsedUrl baseUrl = ParsedUrl.parse(base);
        ParsedUrl resolved = baseUrl != null ? baseUrl.resolve(reference) : null;
        if (resolved != null) {
            return resolved.segments();
        }
        return null;
    }

    /**
     * SimpleDateFormat instances hold mutable state, so each thread gets its own list, built on
     * first use. Each format parses in GMT with US locale and non-lenient rules, so out-of-range
     * fields fail instead of rolling over.
     */
    public static final ThreadLocal<List<SimpleDateFormat>> dateFormats = new ThreadLocal<List<SimpleDateFormat>>() {
        @Override
        public List<SimpleDateFormat> initialValue() {
            Iterable<String> patterns = DateFormatPatterns.patterns();
            List<SimpleDateFormat> formats = new ArrayList<>(CollectionSizes.collectionSizeOrDefault(patterns, 10));
            for (String pattern : patterns) {
                SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
                format.setTimeZone(TimeZone.getTimeZone("GMT"));
                format.setLenient(false);
                formats.add(format);
            }
            return formats;
        }
    };

    public static final String buildUncheckedUrl(String base, String relativePath) {
        return buildUrl(base, relativePath, false);
    }

    /**
     * Scheme, host and port must all match.
     */
    public static final boolean isSameOrigin(ParsedUrl first, ParsedUrl second) {
        return Equality.equal(first.scheme(), second.scheme()) && Equality.equal(first.host(), second.host()) && first.port() == second.port();
    }

    public static final ParsedUrl requireBaseUrl(String base) throws WebDavException {
        ParsedUrl result = ParsedUrl.parse(base);
        if (result != null && result.query().length() == 0 && result.fragment().length() == 0) {
            return result;
        }
        throw new WebDavException("Invalid WebDAV base URL", 0, 2, null);
    }

    /**
     * Parser callbacks may throw WebDavException, which passes through unchanged. Any other
     * failure, including malformed XML or a DTD, becomes "Invalid WebDAV XML".
     */
    public static final void parseXml(byte[] body, DavMultistatusParser parser) {
        try {
            DefaultHandler2 handler = new DefaultHandler2() {
                // Documents with a DTD are rejected
                public void startDTD(String name, String publicId, String systemId) throws SAXException {
                    throw new SAXException("Unexpected DTD");
                }

                public void startElement(String uri, String localName, String qName, Attributes attributes) {
                    parser.startElement(uri, localName);
                }

                public void endElement(String uri, String localName, String qName) {
                    parser.endElement();
                }

                // SAX may split one text node across several calls, so text is appended instead of
                // replaced.
                public void characters(char[] ch, int start, int length) {
                    parser.appendText(new String(ch, start, length));
                }
            };
            try {
                SAXParserFactory factory = SAXParserFactory.newInstance();
                factory.setNamespaceAware(true);
                XMLReader reader = factory.newSAXParser().getXMLReader();
                // The handler must be registered as lexical handler for startDTD to run; without
                // it, DTDs would not be rejected.
                reader.setProperty("http://xml.org/sax/properties/lexical-handler", handler);
                reader.setContentHandler(handler);
                reader.setErrorHandler(handler);
                InputSource source = new InputSource(new ByteArrayInputStream(body));
                if (body.length >= 2) {
                    // Detect UTF-16 from a byte order mark or a leading '<'
                    int i = ((body[0] & 255) << 8) | (body[1] & 255);
                    String str = null;
                    if (i == 15360) {
                        str = "UTF-16LE";
                    } else if (i != 60) {
                        if (!(i == 65279 || i == 65534)) {
                            str = null;
                        } else {
                            str = "UTF-16";
                        }
                    } else {
                        str = "UTF-16BE";
                    }
                    source.setEncoding(str);
                }
                reader.parse(source);
            } catch (WebDavException e) {
                throw e;
            } catch (Exception e2) {
                throw new WebDavException("Invalid WebDAV XML", 0, 2, null);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Resources resolve their hrefs with buildSafeUrl, so dot segments in an href are rejected.
     */
    public static final DavResource createResource(String baseUrl, String href, String contentType, boolean requireHeadVerification) throws WebDavException {
        return new DavResource(baseUrl, href, contentType, requireHeadVerification, (first, second) -> buildSafeUrl((String) first, (String) second));
    }

    // Rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
