/*
 * Immutable holder of one item's identifier, parent link, title, summary, level and timestamps.
 */
package app.bookmarks2

class ItemRecord(
    val identifier: String,
    val parent: String,
    val title: String,
    val summary: String?,
    val level: Int,
    val createdAt: Long,
    val updatedAt: Long,
)
