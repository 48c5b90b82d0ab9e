/*
 * Pairs a GalvoBex with a rank and an expiry time in epoch milliseconds; isExpired is true only
 * when expiresAt is positive and already past, so 0 means never.
 */
package app.galvobex;

public class ExpiringGalvoBex {
    public GalvoBex conf;
    public long expiresAt;
    public int rank;

    public ExpiringGalvoBex(GalvoBex conf) {
        this(conf, 0L, 0);
    }

    public ExpiringGalvoBex(GalvoBex conf, long expiry, int rank) {
        this.conf = conf;
        this.expiresAt = expiry;
        this.rank = rank;
    }

    public int getRank() {
        return this.rank;
    }

    public boolean isExpired() {
        return this.expiresAt > 0 && System.currentTimeMillis() > this.expiresAt;
    }

    public GalvoBex getConf() {
        return this.conf;
    }
}
