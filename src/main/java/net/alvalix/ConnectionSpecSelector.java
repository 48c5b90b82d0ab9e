/*
 * Chooses which ConnectionSpec to apply to each TLS socket while a connection is retried with
 * fallbacks. selectConnectionSpec takes the first compatible spec from nextModeIndex on, moves the
 * index past it and records whether a later compatible spec remains; shouldRetry then decides
 * whether a failure deserves another attempt. The index only moves forward, so calls go select,
 * failure, shouldRetry, then select again on a new socket.
 */
package net.alvalix;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ProtocolException;
import java.net.UnknownServiceException;
import java.security.cert.CertificateException;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLProtocolException;
import javax.net.ssl.SSLSocket;

import app.net.InternalBridge;
import okhttp3.ConnectionSpec;

public final class ConnectionSpecSelector {
    public final List<ConnectionSpec> connectionSpecs;
    public int nextModeIndex = 0;
    public boolean isFallback;
    public boolean isFallbackPossible;

    public ConnectionSpecSelector(List<ConnectionSpec> connectionSpecs) {
        this.connectionSpecs = connectionSpecs;
    }

    public ConnectionSpec selectConnectionSpec(SSLSocket sslSocket) throws UnknownServiceException {
        ConnectionSpec connectionSpec = null;

        // Example: with specs A, B and C where A and C are compatible, the first call returns A
        // and sets the index to 1, the next returns C and sets it to 3, and a third call throws.
        for (int i = this.nextModeIndex; i < this.connectionSpecs.size(); ++i) {
            ConnectionSpec candidate = this.connectionSpecs.get(i);
            if (candidate.isCompatible(sslSocket)) {
                this.nextModeIndex = i + 1;
                connectionSpec = candidate;
                break;
            }
        }

        if (connectionSpec == null) {
            throw new UnknownServiceException("Unable to find acceptable protocols. isFallback=" + this.isFallback + ", modes=" + this.connectionSpecs + ", supported protocols=" + Arrays.toString(sslSocket.getEnabledProtocols()));
        } else {
            // Checked after the index has advanced, so it looks only at the specs not yet used.
            this.isFallbackPossible = this.hasFallbackSpec(sslSocket);
            InternalBridge.instance.applyConnectionSpec(connectionSpec, sslSocket, this.isFallback);
            return connectionSpec;
        }
    }

    public boolean shouldRetry(IOException e) {
        // Set even when false is returned, so every later selection is marked as a fallback.
        this.isFallback = true;

        if (this.isFallbackPossible
                && !(e instanceof ProtocolException)
                && !(e instanceof InterruptedIOException)
                && (!(e instanceof SSLHandshakeException) || !(e.getCause() instanceof CertificateException))
                && !(e instanceof SSLPeerUnverifiedException)) {
            // SSLHandshakeException and SSLProtocolException both extend SSLException, so any SSL
            // failure that passes the checks above is retried, except handshake failures caused by
            // certificate errors.
            return e instanceof SSLHandshakeException
                    || e instanceof SSLProtocolException
                    || e instanceof SSLException;
        } else {
            return false;
        }
    }

    public final boolean hasFallbackSpec(SSLSocket sslSocket) {
        for (int i = this.nextModeIndex; i < this.connectionSpecs.size(); ++i) {
            if (this.connectionSpecs.get(i).isCompatible(sslSocket)) {
                return true;
            }
        }

        return false;
    }
}
