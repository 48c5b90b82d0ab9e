/*
 * Holds the parameters of one download request in mutable fields with plain getters and setters
 * and no checks: URL, user agent, content disposition, MIME type, content length, path, file name,
 * referer, cookies and a notification flag. Builder fills a single instance through chained
 * setters, and build hands back that same instance.
 */
package mark.via.download;

public class DownloadRequest {
    public String url;
    public String userAgent;
    public String contentDisposition;
    public String mimeType;
    public long contentLength;
    public String path;
    public String fileName;
    public String referer;
    public String cookies;
    /**
     * Notifications are on unless turned off; every other field starts as null or 0.
     */
    public boolean showNotification = true;

    public DownloadRequest() {}

    public String getCookies() {
        return cookies;
    }

    public String getContentDisposition() {
        return contentDisposition;
    }

    public long getContentLength() {
        return contentLength;
    }

    public String getFileName() {
        return fileName;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getPath() {
        return path;
    }

    public String getReferer() {
        return referer;
    }

    public String getUrl() {
        return url;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public boolean isShowNotification() {
        return showNotification;
    }

    public void setCookies(String cookies) {
        this.cookies = cookies;
    }

    public void setContentDisposition(String contentDisposition) {
        this.contentDisposition = contentDisposition;
    }

    public void setContentLength(long contentLength) {
        this.contentLength = contentLength;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setShowNotification(boolean showNotification) {
        this.showNotification = showNotification;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setReferer(String referer) {
        this.referer = referer;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    /**
     * Prints every field except cookies and the notification flag; null fields print as null
     * inside the quotes.
     */
    @Override
    public String toString() {
        return "DownloadRequest{url='" + url + "', userAgent='" + userAgent + "', contentDisposition='" + contentDisposition
                + "', mimeType='" + mimeType + "', contentLength=" + contentLength + ", path='" + path + "', fileName='"
                + fileName + "', referer='" + referer + "'}";
    }

    /**
     * Wraps one request created when the builder is made; each setter writes straight through to
     * it and returns the builder for chaining.
     */
    public static class Builder {
        public final DownloadRequest request = new DownloadRequest();

        public Builder setCookies(String cookies) {
            request.setCookies(cookies);
            return this;
        }

        /**
         * Returns the builder's own instance, not a copy, so setters called after build still
         * change the returned request, and repeated calls return the same object.
         */
        public DownloadRequest build() {
            return request;
        }

        public Builder setContentDisposition(String contentDisposition) {
            request.setContentDisposition(contentDisposition);
            return this;
        }

        public Builder setContentLength(long contentLength) {
            request.setContentLength(contentLength);
            return this;
        }

        public Builder setFileName(String fileName) {
            request.setFileName(fileName);
            return this;
        }

        public Builder setShowNotification(boolean showNotification) {
            request.setShowNotification(showNotification);
            return this;
        }

        public Builder setMimeType(String mimeType) {
            request.setMimeType(mimeType);
            return this;
        }

        public Builder setPath(String path) {
            request.setPath(path);
            return this;
        }

        public Builder setReferer(String referer) {
            request.setReferer(referer);
            return this;
        }

        public Builder setUrl(String url) {
            request.setUrl(url);
            return this;
        }

        public Builder setUserAgent(String userAgent) {
            request.setUserAgent(userAgent);
            return this;
        }
    }
}
