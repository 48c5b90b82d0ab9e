package app.core

import app.bookmarks2.LoginEntry
import java.util.Locale

/**
 * The password CSV: a header row naming the columns (name, url, username, password, note, in any
 * order and case), then one login per row. A field holding a comma, a quote or a line break is
 * quoted, with its quotes doubled (RFC 4180).
 */
object DomainCodec {
    fun formatRow(vararg fields: String?): String =
        fields.joinToString(",") { quoteField(it ?: "") }

    private fun quoteField(field: String): String =
        if (field.none { it == ',' || it == '"' || it == '\n' || it == '\r' }) field
        else "\"" + field.replace("\"", "\"\"") + "\""

    /**
     * Reads the rows through readChar, which gives -1 at the end. Null when the header has no url
     * or no password column; blank rows and rows with neither a name nor a url are skipped (a login
     * added in the password form names its site and holds no url).
     */
    fun parseCsv(readChar: () -> Int): List<LoginEntry>? {
        val rows = readRows(readChar)
        val header = rows.firstOrNull()?.map { it.removePrefix("\uFEFF").trim().lowercase(Locale.ROOT) } ?: return null
        val url = header.indexOf("url")
        val password = header.indexOf("password")
        if (url < 0 || password < 0) return null
        val name = header.indexOf("name")
        val username = header.indexOf("username")
        val note = header.indexOf("note")
        return rows.drop(1).mapNotNull { row ->
            val rowUrl = row.getOrNull(url) ?: ""
            if (rowUrl.isEmpty() && row.getOrNull(name).isNullOrEmpty()) return@mapNotNull null
            LoginEntry(
                row.getOrNull(name) ?: "",
                rowUrl,
                row.getOrNull(username) ?: "",
                row.getOrNull(password) ?: "",
                row.getOrNull(note),
            )
        }
    }

    private fun readRows(readChar: () -> Int): List<List<String>> {
        val rows = ArrayList<List<String>>()
        var row = ArrayList<String>()
        val field = StringBuilder()
        var quoted = false
        var c = readChar()
        while (c >= 0) {
            val ch = c.toChar()
            if (quoted) {
                if (ch == '"') {
                    c = readChar()
                    // A doubled quote is one quote of the text; any other char ends the quoting
                    // and is read again as unquoted.
                    if (c == '"'.code) field.append('"') else {
                        quoted = false
                        continue
                    }
                } else {
                    field.append(ch)
                }
            } else {
                when (ch) {
                    '"' -> quoted = true
                    ',' -> {
                        row.add(field.toString())
                        field.clear()
                    }
                    '\r' -> {}
                    '\n' -> {
                        row.add(field.toString())
                        field.clear()
                        rows.add(row)
                        row = ArrayList()
                    }
                    else -> field.append(ch)
                }
            }
            c = readChar()
        }
        if (field.isNotEmpty() || row.isNotEmpty()) {
            row.add(field.toString())
            rows.add(row)
        }
        return rows
    }
}
