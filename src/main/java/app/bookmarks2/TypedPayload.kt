/*
 * Pairs a kind string with an untyped fields value.
 */
package app.bookmarks2

class TypedPayload(val kind: String, val fields: Any)
