package app.bookmarks2

/**
 * A favorite as one backup line holds it: its place in the list, no time.
 */
class OrderedLink(val url: String, val title: String, val order: Int)
