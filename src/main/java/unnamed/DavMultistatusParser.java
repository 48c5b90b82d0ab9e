/*
 * Builds a list of RemoteEntry objects from a WebDAV multistatus XML body, fed by an external
 * reader through startElement, appendText and endElement. Every startElement must be matched by
 * exactly one endElement. startElement keeps a stack of recognised DAV elements and opens a text
 * buffer for href, status and date elements. endElement takes that text, keeps dates only from
 * propstats whose status is 2xx, and when a response closes adds an entry if its href lies under
 * pathSegments. getEntries is called after parsing and throws if the root element was not DAV
 * multistatus.
 */
package unnamed;

import com.valmeno.wormhole.WebDavException;

import java.util.ArrayList;
import java.util.List;

public final class DavMultistatusParser {
    public final String basePath;
    public final List<String> pathSegments;
    /**
     * When non-null, a response is kept only if its path segments equal this list exactly.
     */
    public final List<String> filterSegments;
    public final List<RemoteEntry> entries = new ArrayList<>();
    /**
     * Holds one entry per open element: its local name if it belongs to the recognised
     * multistatus/response/propstat/prop chain, otherwise "". Because "" matches no parent case,
     * everything nested under an unrecognised element is ignored.
     */
    public final List<String> elementStack = new ArrayList<>();
    public boolean multistatusSeen;
    public boolean responseOk = true;
    public boolean propstatOk = true;
    public String href;
    public Long creationDate;
    public Long lastModified;
    /**
     * Dates from the current propstat wait here until its status is known, and are copied to
     * creationDate and lastModified only if that status is 2xx.
     */
    public Long pendingCreationDate;
    public Long pendingLastModified;
    /**
     * Non-null only while an element whose text matters is open, so appendText drops all text
     * outside those elements.
     */
    public StringBuilder textBuffer;

    public DavMultistatusParser(String basePath, List<String> pathSegments, List<String> filterSegments) {
        this.basePath = basePath;
        this.pathSegments = pathSegments;
        this.filterSegments = filterSegments;
    }

    public List<RemoteEntry> getEntries() throws WebDavException {
        if (!this.multistatusSeen) {
            throw new WebDavException("Expected DAV multistatus", 0, 2, null);
        }
        return this.entries;
    }

    public void startElement(String namespace, String localName) {
        boolean active;
        // The parent is the innermost open element, or null at the root, and it decides which
        // child names count as active.
        String parent = ListExtensions.lastOrNull(this.elementStack);
        if (Equality.areEqual(namespace, "DAV:")) {
            if (parent == null) {
                active = Equality.areEqual(localName, "multistatus");
            } else {
                switch (parent) {
                    case "multistatus":
                        active = Equality.areEqual(localName, "response");
                        break;
                    case "response":
                        active = Equality.areEqual(localName, "href") || Equality.areEqual(localName, "propstat") || Equality.areEqual(localName, "status");
                        break;
                    case "propstat":
                        active = Equality.areEqual(localName, "prop") || Equality.areEqual(localName, "status");
                        break;
                    case "prop":
                        active = Equality.areEqual(localName, "creationdate") || Equality.areEqual(localName, "getlastmodified");
                        break;
                    default:
                        active = false;
                        break;
                }
            }
        } else {
            active = false;
        }
        // Only the root element sets multistatusSeen, so a non-DAV or differently named root makes
        // getEntries fail.
        if (parent == null) {
            this.multistatusSeen = active;
        }
        this.elementStack.add(active ? localName : "");
        if (active) {
            switch (localName) {
                case "response":
                    // Per-response state is reset here, so values from one response never leak
                    // into the next.
                    this.href = null;
                    this.creationDate = null;
                    this.lastModified = null;
                    this.responseOk = true;
                    break;
                case "href":
                case "status":
                case "creationdate":
                case "getlastmodified":
                    this.textBuffer = new StringBuilder();
                    break;
                case "propstat":
                    this.pendingCreationDate = null;
                    this.pendingLastModified = null;
                    this.propstatOk = true;
                    break;
            }
        }
    }

    public void endElement() {
        Long parsed;
        // Pops the entry that the matching startElement pushed, so ignored elements pop "" and
        // fall through every case.
        String child = this.elementStack.remove(ListIndices.lastIndex(this.elementStack));
        switch (child) {
            case "href":
                this.href = takeText();
                break;
            case "creationdate":
                this.pendingCreationDate = DavUtils.parseDate(takeText());
                break;
            case "getlastmodified":
                this.pendingLastModified = DavUtils.parseDate(takeText());
                break;
            case "status": {
                // 取状态行中的状态码，例如 "HTTP/1.1 200 OK"
                String condensed = StringExtensions.substringAfter(takeText(), ' ', "");
                String last = StringExtensions.trimStart(condensed).toString();
                String code = StringExtensions.substringBefore(last, ' ', null, 2, null);
                Integer value = NumberParsing.toIntOrNull(code);
                boolean ok = value != null && new IntegerRange(200, 299).contains(value);
                // The status element is already popped, so the top of the stack is its parent,
                // which tells a response-level status apart from a propstat-level one.
                if (Equality.areEqual(ListExtensions.last(this.elementStack), "response")) {
                    this.responseOk = ok;
                } else {
                    this.propstatOk = ok;
                }
                break;
            }
            case "propstat":
                // A propstat with a non-2xx status, such as one listing missing properties, has
                // its dates thrown away. A later successful propstat overwrites only the dates it
                // actually gave.
                if (this.propstatOk) {
                    parsed = this.pendingCreationDate;
                    if (parsed != null) {
                        this.creationDate = parsed;
                    }
                    parsed = this.pendingLastModified;
                    if (parsed != null) {
                        this.lastModified = parsed;
                    }
                }
                break;
            case "response": {
                List<String> list;
                // A response is kept only if its status is 2xx or absent, its href is non-empty
                // and converts to segments, it passes the filter, and it starts with pathSegments.
                if (this.responseOk) {
                    String path = this.href;
                    if (path == null || !(path.length() > 0)) {
                        path = null;
                    }
                    if (path != null) {
                        list = DavUtils.toPathSegments(this.basePath, path);
                        if (list != null) {
                            if (this.filterSegments == null || Equality.areEqual(list, this.filterSegments)) {
                                if (list.size() >= this.pathSegments.size() && Equality.areEqual(list.subList(0, this.pathSegments.size()), this.pathSegments)) {
                                    // The entry name is whatever remains after the base segments,
                                    // joined with "/". For example, base [a] and path [a,b,c] give
                                    // "b/c", and the base collection itself gives "".
                                    String name = ListExtensions.joinToString(ListExtensions.drop(list, this.pathSegments.size()), "/", null, null, 0, null, null, 62, null);
                                    List<RemoteEntry> results = this.entries;
                                    // Each date falls back to the other, then to 0. If only a
                                    // creation date of 5 was seen, both values become 5.
                                    Long modified = this.lastModified;
                                    if (modified == null && (modified = this.creationDate) == null) {
                                        modified = 0L;
                                    }
                                    parsed = this.creationDate;
                                    if (parsed == null && (parsed = this.lastModified) == null) {
                                        parsed = 0L;
                                    }
                                    results.add(new RemoteEntry(name, modified.longValue(), parsed.longValue()));
                                }
                            }
                        }
                    }
                }
                return;
            }
        }
    }

    public void appendText(String text) {
        StringBuilder sb = this.textBuffer;
        if (sb != null) {
            sb.append(text);
        }
    }

    public String takeText() {
        // startElement set the buffer for every element that reaches here. Clearing it afterwards
        // stops later text from piling onto this value.
        String text = StringExtensions.trim(String.valueOf(this.textBuffer)).toString();
        this.textBuffer = null;
        return text;
    }
}
