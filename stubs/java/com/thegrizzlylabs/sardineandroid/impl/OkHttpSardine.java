/*
 * Stand-in for sardine-android's com.thegrizzlylabs.sardineandroid.impl.OkHttpSardine, which no
 * registry serves here: the WebDAV calls the app makes (MKCOL, PUT, HEAD, PROPFIND, GET) over the
 * OkHttpClient it is given (that client carries the authenticator).
 */
package com.thegrizzlylabs.sardineandroid.impl;

import com.thegrizzlylabs.sardineandroid.DavResource;
import com.thegrizzlylabs.sardineandroid.Sardine;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URI;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class OkHttpSardine implements Sardine {
    private static final String DAV = "DAV:";
    private static final String PROPFIND_BODY = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
            + "<d:propfind xmlns:d=\"DAV:\"><d:allprop/></d:propfind>";

    private final OkHttpClient client;

    public OkHttpSardine(OkHttpClient client) {
        this.client = client;
    }

    @Override
    public void createDirectory(String url) throws IOException {
        execute(new Request.Builder().url(url).method("MKCOL", null).build()).close();
    }

    @Override
    public void put(String url, File localFile, String contentType) throws IOException {
        RequestBody body = RequestBody.create(localFile, MediaType.parse(contentType));
        execute(new Request.Builder().url(url).put(body).build()).close();
    }

    @Override
    public boolean exists(String url) throws IOException {
        try (Response response = client.newCall(new Request.Builder().url(url).head().build()).execute()) {
            if (response.code() == 404) {
                return false;
            }
            check(response);
            return true;
        }
    }

    @Override
    public List<DavResource> list(String url) throws IOException {
        RequestBody body = RequestBody.create(PROPFIND_BODY, MediaType.parse("text/xml; charset=utf-8"));
        String xml;
        try (Response response = execute(new Request.Builder().url(url).header("Depth", "1")
                .method("PROPFIND", body).build())) {
            xml = response.body().string();
        }
        return parseMultistatus(xml);
    }

    @Override
    public InputStream get(String url) throws IOException {
        return execute(new Request.Builder().url(url).get().build()).body().byteStream();
    }

    private Response execute(Request request) throws IOException {
        Response response = client.newCall(request).execute();
        try {
            check(response);
        } catch (IOException e) {
            response.close();
            throw e;
        }
        return response;
    }

    private static void check(Response response) throws SardineException {
        if (!response.isSuccessful()) {
            throw new SardineException(response.request().method() + " " + response.request().url(),
                    response.code(), response.message());
        }
    }

    private static List<DavResource> parseMultistatus(String xml) throws IOException {
        List<DavResource> resources = new ArrayList<>();
        Document document;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            DocumentBuilder builder = factory.newDocumentBuilder();
            document = builder.parse(new InputSource(new StringReader(xml)));
        } catch (Exception e) {
            throw new IOException("Malformed PROPFIND answer", e);
        }
        NodeList responses = document.getElementsByTagNameNS(DAV, "response");
        for (int i = 0; i < responses.getLength(); i++) {
            Element response = (Element) responses.item(i);
            String href = text(response, "href");
            if (href == null) {
                continue;
            }
            String path = URI.create(href).getPath();
            resources.add(new DavResource(path, parseIso(text(response, "creationdate")),
                    parseRfc1123(text(response, "getlastmodified"))));
        }
        return resources;
    }

    private static String text(Element parent, String name) {
        NodeList nodes = parent.getElementsByTagNameNS(DAV, name);
        if (nodes.getLength() == 0) {
            return null;
        }
        String value = nodes.item(0).getTextContent();
        return value == null || value.trim().isEmpty() ? null : value.trim();
    }

    private static Date parseRfc1123(String value) {
        return parse(value, "EEE, dd MMM yyyy HH:mm:ss zzz");
    }

    private static Date parseIso(String value) {
        if (value != null && value.endsWith("Z")) {
            value = value.substring(0, value.length() - 1) + "+0000";
        }
        Date date = parse(value, "yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        return date != null ? date : parse(value, "yyyy-MM-dd'T'HH:mm:ssZ");
    }

    private static Date parse(String value, String pattern) {
        if (value == null) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        try {
            return format.parse(value);
        } catch (ParseException e) {
            return null;
        }
    }
}
