/*
 * Holds one saved login as read-only fields; only note may be null.
 */
package app.bookmarks2

class LoginEntry(
    val name: String,
    val url: String,
    val username: String,
    val password: String,
    val note: String?,
)
