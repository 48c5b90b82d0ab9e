/*
 * Builds the argument arrays for the two BlobScripts templates, quoting each string through
 * JsStrings and writing each flag as a bare JavaScript boolean.
 */
package app.bookmarks2

object BlobRequestScripts {

    fun fetchScript(
        secret: String,
        url: String,
        id: String,
        useAndroidBridge: Boolean,
        useOneWayBridge: Boolean
    ): String {
        // The order must stay secret, url, id, array-buffer flag, webkit flag, because
        // uploadScript reads them as e[0] to e[4].
        val args =
            "[${JsStrings.quote(secret)},${JsStrings.quote(url)},${JsStrings.quote(id)},$useAndroidBridge,$useOneWayBridge]"
        return BlobScripts.uploadScript(args)
    }

    fun bindScript(secret: String, useOneWayBridge: Boolean): String {
        return BlobScripts.interceptScript("[${JsStrings.quote(secret)},$useOneWayBridge]")
    }
}
