package app.bookmarks2

/**
 * The start of a generated page: the doctype and the whole head. The caller writes the body and
 * closes the html element.
 */
object PageTemplate {
    /** title and headMarkup go in as given; callers escape the title where it needs it. */
    fun buildHead(title: String, headMarkup: String): String =
        "<!DOCTYPE html><html><head><meta charset=\"utf-8\">" +
            "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">" +
            "<title>$title</title>$headMarkup</head>"
}
