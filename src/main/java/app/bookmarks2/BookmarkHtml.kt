package app.bookmarks2

// 书签 HTML（Netscape 格式）解析 / 导出。
object BookmarkHtml {

    // 从 start 起解析标签属性，只保留 href / last_modified / add_date（键名小写）。
    fun parseAttributesOf(input: CharSequence, start: Int): Map<String, String> {
        val attributes = LinkedHashMap<String, String>()
        var i = start
        while (i < input.length) {
            while (i < input.length && input[i].isWhitespace()) i++
            var end = i
            while (end < input.length && !input[end].isWhitespace() && input[end] != '=') end++
            val name = input.subSequence(i, end).toString().lowercase()
            while (end < input.length && input[end].isWhitespace()) end++
            if (end == input.length || input[end] != '=') {
                i = end
                continue
            }
            do {
                end++
            } while (end < input.length && input[end].isWhitespace())
            // 值可带单引号或双引号，也可不带
            val quote: Char? = input.getOrNull(end)?.takeIf { it == '"' || it == '\'' }
            if (quote != null) end++
            i = end
            while (i < input.length) {
                if (quote == null) {
                    if (input[i].isWhitespace()) break
                } else if (input[i] == quote) {
                    // 只有后跟空白或到结尾的引号才算值的结束
                    val next = i + 1
                    if (next >= input.length || input[next].isWhitespace()) break
                }
                i++
            }
            when (name) {
                "href", "last_modified", "add_date" ->
                    attributes[name] = input.subSequence(end, i).toString().replace("\\\"", "\"")
            }
            if (quote != null && i < input.length) i++
        }
        return attributes
    }

    // 标题：去首尾空白、解码实体、去掉 '\r'，其余空白统一为空格。
    fun normalizeTextOf(text: String): String {
        val decoded = HtmlEscaper.unescapeHtml(text.trim())
        val builder = StringBuilder()
        for (c in decoded) {
            if (c != '\r') {
                builder.append(if (c.isWhitespace()) ' ' else c)
            }
        }
        return builder.toString()
    }

    fun isValidLength(html: String?): Boolean =
        html != null && html.length != 0 && html.length <= 1_048_576

    // 按父级分组逐层输出，返回写出的条目数。
    fun exportBookmarks(entries: List<ItemRecord>, emit: (String) -> Unit): Int {
        if (entries.isEmpty()) return 0
        var count = 0
        // 文件夹在前，再按位置排序
        val byParent = entries
            .sortedWith(compareBy<ItemRecord>({ it.summary != null }, { it.level }))
            .groupByTo(LinkedHashMap<String, MutableList<ItemRecord>>()) { it.parent }
        val stack = ArrayDeque<Iterator<ItemRecord>>()
        stack.addLast((byParent.remove("") ?: emptyList()).iterator())
        emit(
            "<!DOCTYPE NETSCAPE-Bookmark-file-1>\n<!-- This is an automatically generated file.\n     It will be read and overwritten.\n     DO NOT EDIT! -->\n<META HTTP-EQUIV=\"Content-Type\" CONTENT=\"text/html; charset=UTF-8\">\n<TITLE>Bookmarks</TITLE>\n<H1>Bookmarks</H1>\n<DL><p>\n"
        )
        while (stack.isNotEmpty()) {
            val iterator = stack.last()
            if (!iterator.hasNext()) {
                stack.removeLast()
                emit("  ".repeat(stack.size) + "</DL><p>\n")
                continue
            }
            val entry = iterator.next()
            val indent = "  ".repeat(stack.size)
            val dates = StringBuilder().append(" ADD_DATE=\"").append(entry.createdAt).append('"')
                .append(if (entry.createdAt == entry.updatedAt) "" else " LAST_MODIFIED=\"" + entry.updatedAt + "\"")
                .toString()
            val title = entry.title
                .replace("&", "&amp;")
                .replace("<", "&lt;")
                .replace(">", "&gt;")
                .replace("\"", "&quot;")
                .replace("'", "&apos;")
            val url = entry.summary
            if (url == null) {
                emit(indent + "<DT><H3" + dates + ">" + title + "</H3>\n" + indent + "<DL><p>\n")
                stack.addLast((byParent.remove(entry.identifier) ?: emptyList()).iterator())
            } else {
                emit(indent + "<DT><A HREF=\"" + HtmlEscaper.escapeHtml(url) + "\"" + dates + ">" + title + "</A>\n")
            }
            count++
        }
        return count
    }

    class Token(val identifier: String, var count: Int = 0)
}
