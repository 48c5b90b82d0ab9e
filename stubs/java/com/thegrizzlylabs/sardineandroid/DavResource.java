/*
 * Stand-in for sardine-android's com.thegrizzlylabs.sardineandroid.DavResource, which no registry
 * serves here: one entry of a PROPFIND answer (its path and its dates).
 */
package com.thegrizzlylabs.sardineandroid;

import java.util.Date;

public class DavResource {
    private final String path;
    private final Date creation;
    private final Date modified;

    public DavResource(String path, Date creation, Date modified) {
        this.path = path;
        this.creation = creation;
        this.modified = modified;
    }

    /** The decoded path of the href, e.g. "/dav/Via/bookmarks.json". */
    public String getPath() {
        return path;
    }

    /** The creationdate property, null when the server gave none. */
    public Date getCreation() {
        return creation;
    }

    /** The getlastmodified property, null when the server gave none. */
    public Date getModified() {
        return modified;
    }
}
