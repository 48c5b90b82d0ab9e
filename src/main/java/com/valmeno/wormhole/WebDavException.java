/*
 * An IOException that also carries an int status, read back through getStatus.
 */
package com.valmeno.wormhole;

import java.io.IOException;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class WebDavException extends IOException {
    private final int status;

    public final int getStatus() {
        return this.status;
    }

    public WebDavException(String message, int status) {
        super(message);
        this.status = status;
    }

    public /* synthetic */ WebDavException(String message, int status, int mask, DefaultConstructorMarker marker) {
        // When bit 2 of mask is set, the passed status is ignored and 0 is used instead.
        this(message, (mask & 2) != 0 ? 0 : status);
    }
}
