/*
 * Builds a bodiless HTML page with an escaped title in the shared head and either a transparent or
 * a light/dark-adaptive background.
 */
package app.bookmarks2

object HtmlPageBuilder {

    fun buildPage(title: String, transparent: Boolean): String {
        val bgCss = if (transparent) "body{background:transparent}"
        else "body{background:#fff}@media(prefers-color-scheme:dark){body{background:#000}}"
        val head = PageTemplate.buildHead(HtmlEscaper.escapeHtml(title), "<style>$bgCss</style>")
        return "$head<body></body></html>"
    }

}
