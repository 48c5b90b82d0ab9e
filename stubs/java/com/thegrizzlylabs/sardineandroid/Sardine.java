/*
 * Stand-in for sardine-android's com.thegrizzlylabs.sardineandroid.Sardine (a WebDAV client),
 * which no registry serves here: the members the app calls, over OkHttp in impl.OkHttpSardine.
 */
package com.thegrizzlylabs.sardineandroid;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public interface Sardine {
    /** MKCOL: creates the collection at url. */
    void createDirectory(String url) throws IOException;

    /** PUT: uploads the file to url with the given content type. */
    void put(String url, File localFile, String contentType) throws IOException;

    /** HEAD: true when the resource answers 2xx, false on 404. */
    boolean exists(String url) throws IOException;

    /** PROPFIND with depth 1: the resource and its direct children. */
    List<DavResource> list(String url) throws IOException;

    /** GET: the body of the resource; the caller closes it. */
    InputStream get(String url) throws IOException;
}
