package app.bookmarks2

/**
 * A history entry as one backup line holds it: the time of the last visit, no place.
 */
class TimedLink(val url: String, val title: String, val updatedAt: Long)
