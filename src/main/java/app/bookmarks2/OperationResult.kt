/*
 * Pairs a numeric code with an optional message; EMPTY, code 0 with no message, is returned where
 * nothing failed.
 */
package app.bookmarks2

data class OperationResult(val code: Int, val message: String? = null) {
    override fun toString(): String {
        return "Error(code=$code, message=$message)"
    }

    companion object {
        val EMPTY = OperationResult(0)
    }
}
