/*
 * Converts bookmark HTML to ItemRecords and back through BookmarkHtml. parse reads UTF-8 one
 * character at a time and gathers each tag's text up to '>'. It keeps element text only while an a
 * or h3 is open, and each matching close tag yields a record. A token stack tracks the current
 * folder: an h3 pushes its identifier and a /dl pops it. Input that ends inside a tag, leaves an a
 * or h3 open, or leaves a dl unclosed throws an IOException.
 */
package com.valmeno.wormhole

import app.bookmarks2.BookmarkHtml
import app.bookmarks2.HtmlEscaper
import app.bookmarks2.ItemRecord
import app.bookmarks2.UrlUtils
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStream
import java.io.OutputStreamWriter

object AndroidBookmarkHtml {
    fun parse(input: InputStream): List<ItemRecord> {
        val reader = BufferedReader(InputStreamReader(input, Charsets.UTF_8), 8192)
        val items = mutableListOf<ItemRecord>()
        val idStack = ArrayDeque<BookmarkHtml.Token>()
        // Root token with an empty identifier; items outside any folder take it as parent, and /dl
        // never removes it.
        idStack.addLast(BookmarkHtml.Token(""))
        val text = StringBuilder()
        val tag = StringBuilder()
        var ch = reader.read()
        var openTag = ""
        var valueHref: String? = null
        var dictLevel = 0
        var folderCount = 0
        var dateAdded = 0L
        var lastModified = 0L
        var error = false

        while (ch >= 0) {
            val char = ch.toChar()
            if (char != '<') {
                if (openTag.isNotEmpty()) text.append(char)
                ch = reader.read()
                continue
            }

            ch = reader.read()
            if (ch < 0) continue
            val first = ch.toChar()
            // A '<' not followed by a letter or one of '/', '!', '?' is plain text. ch is not
            // advanced, so the next pass handles that character, even a second '<'.
            if (!first.isLetter() && first !in "/!?") {
                if (openTag.isNotEmpty()) text.append('<')
                continue
            }

            tag.clear()
            var comment = false
            var quote = '\u0000'
            while (ch >= 0) {
                val c = ch.toChar()
                if (comment) {
                    if (c == '>' && tag.endsWith("--")) break
                } else if (quote == '\u0000') {
                    if (c == '>') break
                    if (c == '"' || c == '\'') quote = c
                } else if (c == quote) {
                    tag.append(c)
                    ch = reader.read()
                    if (ch < 0 || ch == '>'.code || ch.toChar().isWhitespace()) {
                        quote = '\u0000'
                    }
                    continue
                }
                // A '<' inside an unclosed quote drops the whitespace before it.
                while (c == '<' && quote != '\u0000' && tag.lastOrNull()?.isWhitespace() == true) {
                    tag.deleteCharAt(tag.lastIndex)
                }
                tag.append(c)
                if (tag.length == 3 && tag.toString() == "!--") comment = true
                ch = reader.read()
            }
            if (ch < 0) {
                error = true
                break
            }
            ch = reader.read()

            // The name is the text before the first whitespace, lowercased, so '<A HREF=...>'
            // yields 'a'; comment tags fall through every branch.
            val tagName = tag.takeWhile { !it.isWhitespace() }.toString().lowercase()
            when (tagName) {
                "dl" -> dictLevel++
                "/dl" -> {
                    // Extra /dl tags are ignored rather than driving the count negative, so only
                    // missing /dl tags fail the final check.
                    if (dictLevel > 0) dictLevel -= 1
                    if (idStack.size > 1) idStack.removeLast()
                }
                "a", "h3" -> {
                    val attributes = BookmarkHtml.parseAttributesOf(tag, tagName.length)
                    valueHref = attributes["href"]?.let(HtmlEscaper::unescapeHtml)?.trim()
                    // Anchors whose href fails the check are not collected.
                    openTag = if (tagName == "a" && !BookmarkHtml.isValidLength(valueHref)) "" else tagName
                    text.clear()
                    // A missing, unparseable or zero add_date falls back to UrlUtils.nowMillis()
                    // divided by 1000, and last_modified falls back to the resulting add date. So
                    // add_date="0" with no last_modified gives both dates the current value.
                    dateAdded = attributes["add_date"]?.toLongOrNull()?.takeIf { it != 0L } ?: (UrlUtils.nowMillis() / 1000)
                    lastModified = attributes["last_modified"]?.toLongOrNull()?.takeIf { it != 0L }
                        ?: dateAdded
                }
                "/a", "/h3" -> {
                    // A close tag counts only if it matches the open element, so '</h3>' inside an
                    // open anchor is skipped and text keeps accumulating.
                    if (openTag.isNotEmpty() && tagName.substring(1) == openTag) {
                        val isFolder = tagName == "/h3"
                        val id = UrlUtils.randomUuid()
                        // Folders are numbered by one counter for the whole file, and bookmarks by
                        // the counter on their parent's token. Two folders get 1 and 2 however
                        // they nest, and three links in one folder get 1, 2, 3.
                        items += ItemRecord(
                            identifier = id,
                            parent = idStack.last().identifier,
                            title = BookmarkHtml.normalizeTextOf(text.toString()),
                            summary = if (isFolder) null else valueHref,
                            level = if (isFolder) ++folderCount else ++idStack.last().count,
                            createdAt = dateAdded,
                            updatedAt = lastModified,
                        )
                        if (isFolder) idStack += BookmarkHtml.Token(id)
                        openTag = ""
                    }
                }
            }
        }

        if (error || openTag.isNotEmpty() || dictLevel != 0) throw IOException("Incomplete bookmark HTML")
        return items
    }

    /**
     * The use block closes the writer, and with it output; each string from exportBookmarks goes
     * through the UTF-8 buffer.
     */
    fun write(output: OutputStream, entries: List<ItemRecord>) =
        BufferedWriter(OutputStreamWriter(output, Charsets.UTF_8), 8192).use { writer ->
            BookmarkHtml.exportBookmarks(entries) { writer.write(it) }
        }
}
