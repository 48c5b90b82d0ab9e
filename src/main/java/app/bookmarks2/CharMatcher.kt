/*
 * Tests strings against character classes chosen by a bitmask (0x1 A-Z, 0x2 a-z, 0x4 digits, 0x8
 * hex digits, either case) plus an optional array of extra char codes. The string checks first
 * pass the extra codes through excludeChars, which drops codes the mask already covers, then test
 * each char with matchesCharClass against the mask and by membership in what remains. The
 * whitespace helpers accept space, newline, tab, no-break space and anything Kotlin's isWhitespace
 * accepts.
 */
package app.bookmarks2

object CharMatcher {

    fun allCharsMatch(input: String?, mask: Int, allowAny: IntArray? = null): Boolean {
        if (input == null || input.isEmpty()) return false
        // With no class bits and no extra codes nothing can match, so this returns false.
        if (mask == 0 && (allowAny == null || allowAny.isEmpty())) return false
        val allowed = excludeChars(mask, allowAny)
        // Example: mask 0x4 with allowAny holding 45 ('-') accepts "12-3" but rejects "12a".
        return input.all { c ->
            matchesCharClass(c.code, mask) ||
                    (allowed != null && c.code in allowed)
        }
    }

    fun indexOfWhitespace(sb: String?, from: Int): Int {
        if (sb == null || sb.length <= from) return -1
        for (i in from until sb.length) {
            val c = sb[i]
            if (c == ' ' || c == '\n' || c == '\t' || c == '\u00A0' || c.isWhitespace()) {
                return i
            }
        }
        return -1
    }

    /**
     * 多字符字符检查入口.
     *
     * @param input     - 目标字符串
     * @param mask      - bitmask：0b0001=大写, 0b0010=小写, 0b0100=数字, 0b1000=Hex
     * @param allowAny  - 额外允许的字符码数组（与 mask 取 OR）
     * @return true 表示字符串中存在至少一个符合条件的字符
     */
    fun containsAnyChar(input: String?, mask: Int, allowAny: IntArray?): Boolean {
        if (input.isNullOrEmpty()) return false
        if (mask == 0 && (allowAny == null || allowAny.isEmpty())) return false
        val inv = excludeChars(mask, allowAny)
        for (c in input) {
            if (mask != 0 && matchesCharClass(c.code, mask)) return true
            if (inv != null && c.code in inv) return true
        }
        return false
    }

    /**
     * Mask 0 makes excludeChars return allowAny unchanged, so only the listed codes count.
     */
    fun containsAnyOf(input: String?, allowAny: IntArray?): Boolean {
        return containsAnyChar(input, 0, allowAny)
    }

    // 去掉已被 mask 覆盖的字符码，余下排序返回；全部被覆盖时返回 null。
    fun excludeChars(mask: Int, allowAny: IntArray?): IntArray? {
        // An empty array comes back as is, not as null, and mask 0 returns the caller's array
        // unsorted.
        if (allowAny == null || allowAny.isEmpty()) return allowAny
        if (mask == 0) return allowAny
        val tmp = IntArray(allowAny.size)
        var n = 0
        for (c in allowAny) {
            if (!matchesCharClass(c, mask)) { tmp[n++] = c }
        }
        // Example: mask 0x4 with [95, 48, 45] drops 48 (a digit) and returns [45, 95].
        if (n <= 0) return null
        val r = tmp.copyOf(n)
        if (n > 1) r.sort()
        return r
    }

    /**
     * 底层位掩码判定：单字符是否属于 mask 或 allowAny.
     *
     * @return true - 符合 mask 的 A-Z / a-z / 0-9 / Hex 或在 allowAny 数组中
     */
    fun matchesCharClass(
        c: Int,
        mask: Int,
        allowAny: IntArray? = null,
    ): Boolean {
        if (mask != 0) {
            if (mask and 0x1 != 0) when (c) { in 0x41..0x5A -> return true }
            if (mask and 0x2 != 0) when (c) { in 0x61..0x7A -> return true }
            if (mask and 0x4 != 0) when (c) { in 0x30..0x39 -> return true }
            // Bit 0x8 accepts 0-9, a-f and A-F, so 'b' (0x62) passes under 0x8 but not under 0x1.
            if (mask and 0x8 != 0) {
                when (c) {
                    in 0x30..0x39, in 0x61..0x66, in 0x41..0x46 -> return true
                }
            }
        }
        return allowAny != null && allowAny.isNotEmpty() && c in allowAny
    }

    fun isWhitespace(c: Char) =
        c == ' ' || c == '\n' || c == '\t' || c == 0xA0.toChar() || c.isWhitespace()
}
