/*
 * Stand-in for the WebDAV server the app syncs with (the user's own server): a small server on
 * this machine that keeps its files in a local folder, for tests and runs. It answers the calls a
 * WebDAV client makes (OPTIONS, HEAD, GET, PUT, MKCOL, DELETE, PROPFIND with depth 0 or 1) and asks
 * for Basic credentials when it is given a user.
 */
package webdavserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class LocalWebDavServer {
    private final File root;
    private final String user;
    private final String password;
    private HttpServer server;

    /** user null: no credentials asked. */
    public LocalWebDavServer(File root, String user, String password) {
        this.root = root;
        this.user = user;
        this.password = password;
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The server's base URL, ending in '/'. */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            InputStream body = exchange.getRequestBody();
            if (!authorized(exchange)) {
                drain(body);
                exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"webdav\"");
                send(exchange, 401, null);
                return;
            }
            String path = exchange.getRequestURI().getPath();
            File file = new File(root, path);
            switch (exchange.getRequestMethod()) {
                case "OPTIONS":
                    exchange.getResponseHeaders().set("DAV", "1");
                    send(exchange, 200, null);
                    break;
                case "HEAD":
                    if (!file.exists()) {
                        send(exchange, 404, null);
                    } else {
                        exchange.sendResponseHeaders(200, -1);
                    }
                    break;
                case "GET":
                    if (!file.isFile()) {
                        send(exchange, 404, null);
                    } else {
                        exchange.sendResponseHeaders(200, file.length());
                        try (InputStream in = new FileInputStream(file); OutputStream out = exchange.getResponseBody()) {
                            in.transferTo(out);
                        }
                    }
                    break;
                case "PUT":
                    if (!file.getParentFile().isDirectory()) {
                        drain(body);
                        send(exchange, 409, null);
                        break;
                    }
                    boolean existed = file.exists();
                    try (OutputStream out = new FileOutputStream(file)) {
                        body.transferTo(out);
                    }
                    send(exchange, existed ? 204 : 201, null);
                    break;
                case "MKCOL":
                    drain(body);
                    if (file.exists()) {
                        send(exchange, 405, null);
                    } else if (!file.getParentFile().isDirectory()) {
                        send(exchange, 409, null);
                    } else {
                        send(exchange, file.mkdir() ? 201 : 500, null);
                    }
                    break;
                case "DELETE":
                    send(exchange, file.exists() && delete(file) ? 204 : 404, null);
                    break;
                case "PROPFIND":
                    drain(body);
                    if (!file.exists()) {
                        send(exchange, 404, null);
                        break;
                    }
                    StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
                            .append("<d:multistatus xmlns:d=\"DAV:\">");
                    appendResponse(xml, path, file);
                    String depth = exchange.getRequestHeaders().getFirst("Depth");
                    File[] children = file.listFiles();
                    if (!"0".equals(depth) && children != null) {
                        String base = path.endsWith("/") ? path : path + "/";
                        for (File child : children) {
                            appendResponse(xml, base + child.getName() + (child.isDirectory() ? "/" : ""), child);
                        }
                    }
                    xml.append("</d:multistatus>");
                    exchange.getResponseHeaders().set("Content-Type", "application/xml; charset=utf-8");
                    send(exchange, 207, xml.toString());
                    break;
                default:
                    drain(body);
                    send(exchange, 405, null);
            }
        } finally {
            exchange.close();
        }
    }

    private boolean authorized(HttpExchange exchange) {
        if (user == null) {
            return true;
        }
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        String expected = "Basic " + Base64.getEncoder().encodeToString(
                (user + ":" + password).getBytes(StandardCharsets.UTF_8));
        return expected.equals(header);
    }

    private static void appendResponse(StringBuilder xml, String path, File file) {
        SimpleDateFormat rfc1123 = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        rfc1123.setTimeZone(TimeZone.getTimeZone("GMT"));
        xml.append("<d:response><d:href>").append(URI.create(path).toASCIIString()).append("</d:href>")
                .append("<d:propstat><d:prop>")
                .append("<d:getlastmodified>").append(rfc1123.format(new Date(file.lastModified())))
                .append("</d:getlastmodified>");
        if (file.isDirectory()) {
            xml.append("<d:resourcetype><d:collection/></d:resourcetype>");
        } else {
            xml.append("<d:resourcetype/><d:getcontentlength>").append(file.length())
                    .append("</d:getcontentlength>");
        }
        xml.append("</d:prop><d:status>HTTP/1.1 200 OK</d:status></d:propstat></d:response>");
    }

    private static boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }

    private static void drain(InputStream body) throws IOException {
        body.transferTo(OutputStream.nullOutputStream());
    }

    private static void send(HttpExchange exchange, int code, String text) throws IOException {
        if (text == null) {
            exchange.sendResponseHeaders(code, -1);
            return;
        }
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
