/*
 * Converts between Unicode and Punycode's ASCII form, either for one "xn--" label or for the host
 * of a URL-like string. decode and encode run the Bootstring steps with Punycode's parameters.
 * They share digitChar and digitValue for the base-36 digits, and adaptBias for the bias that sets
 * each digit's threshold. decodeDomain and encodeDomain apply these to each host label separately,
 * copying separators and the text after the host unchanged.
 */
package app.bookmarks2

object Punycode {
    /**
     * The first delta is damped by 700 and later ones by 2, then scaled by the point count; 455 is
     * 35 * 26 / 2. Example: delta 1400, numPoints 1 and first give d = 2, then 4, and a result of
     * 36 * 4 / 42 = 3.
     */
    fun adaptBias(delta: Int, numPoints: Int, first: Boolean): Int {
        var d = if (first) delta / 700 else delta / 2
        var k = 0
        d += d / numPoints
        while (d > 455) {
            d /= 35
            k += 36
        }
        return k + 36 * d / (d + 38)
    }

    private const val PREFIX = "xn--"

    /**
     * 0..25 map to 'a'..'z' and 26..35 to '0'..'9'; every other value maps to null.
     */
    fun digitChar(d: Int): Char? {
        return when {
            d < 0 -> null
            d < 26 -> (d + 97).toChar()
            d < 36 -> (d + 22).toChar()
            else -> null
        }
    }

    /**
     * Letters in either case give 0..25, and digits give 26..35.
     */
    fun digitValue(ch: Char): Int? {
        return when {
            ch in 'a'..'z' -> ch.toInt() - 97
            ch in 'A'..'Z' -> ch.toInt() - 65
            ch in '0'..'9' -> ch.toInt() - 48 + 26
            else -> null
        }
    }

    /**
     * Null, empty or unprefixed input comes back unchanged, and the prefix check is
     * case-sensitive. A null result means a cut-off digit sequence, a non-digit character or an
     * invalid code point.
     */
    fun decode(s: String?): String? {
        if (s?.isEmpty() != false) return s
        if (!s.startsWith(PREFIX)) return s
        val x = s.substring(4)
        val z = ArrayList<Int>()
        // Text before the last '-' holds the basic code points; with no '-' there are none, and
        // decoding starts at index 0.
        var j: Int = x.lastIndexOf('-').also { if (it > -1) z.addAll(x.substring(0, it).map(Char::code)) } + 1
        if (j >= x.length) j = x.length
        var n = 0x80
        var bias = 72
        var i = 0
        while (j < x.length) {
            val oldi = i
            var w = 1
            var k = 36
            while (true) {
                if (j >= x.length) return null
                val ch = x[j++]
                val dv = digitValue(ch) ?: return null
                i += dv * w
                val t = when {
                    k <= bias -> 1
                    k >= bias + 26 -> 26
                    else -> k - bias
                }
                if (dv < t) break
                w *= 36 - t
                k += 36
            }
            bias = adaptBias(i - oldi, z.size + 1, oldi == 0)
            // i is a running position across all insertions: the quotient advances n and the
            // remainder is the insert index. Example: i = 869 with six points already present
            // gives n += 124 and index 869 % 7 = 1.
            n += i / (z.size + 1)
            if (!Character.isValidCodePoint(n)) return null
            i %= z.size + 1
            z.add(i, n)
            ++i
        }
        return z.joinToString("") { String(Character.toChars(it)) }
    }

    fun decodeDomain(s: String?): String? {
        if (s?.isEmpty() != false) return s
        var start = s.indexOf(PREFIX, 0)
        if (start < 0) return s

        // The host ends at the first '/' after the first prefix, and text from there on is copied
        // as it is.
        var hostEnd = s.indexOf('/', start)
        if (hostEnd < 0) hostEnd = s.length
        val sb = StringBuilder()
        if (start > 0) sb.append(s.substring(0, start))
        while (true) {
            val labelStart = start + 4
            // minOf yields -1 when no dot remains and hostEnd when the next dot is past the host;
            // both fall through to ':' and then to the host end.
            var end = minOf(s.indexOf('.', labelStart), hostEnd)
            if (end < 0 || end == hostEnd) end = minOf(s.indexOf(':', labelStart), hostEnd)
            if (end < 0) end = hostEnd
            sb.append(decode(s.substring(start, end)) ?: return null)
            start = s.indexOf(PREFIX, labelStart)
            if (start < 0 || start >= hostEnd) {
                return sb.append(s.substring(end)).toString()
            }
            sb.append(s.substring(end, start))
        }
    }

    /**
     * Zero-width spaces are dropped first, and all-ASCII input returns without the prefix.
     * Otherwise the ASCII characters lead, then a '-' if there are any, then the deltas.
     */
    fun encode(s0: String?): String? {
        if (s0?.isEmpty() != false) return s0
        val s = s0.replace("\u200B", "")
        val basic = s.filter { it.code < 0x80 }
        val b = basic.length
        if (b == s.length) return s

        val result = StringBuilder(basic)
        if (b > 0) result.append('-')
        // Code points, so a character outside the BMP is one value, not two surrogates.
        val input = ArrayList<Int>()
        var j = 0
        while (j < s.length) { input.add(s.codePointAt(j)); j += Character.charCount(input.last()) }
        var n = 0x80
        var delta = 0
        var bias = 72
        var h = b
        // Each round takes the smallest code point m not yet placed and charges (m - n) for each
        // of the h + 1 insertion slots.
        while (h < input.size) {
            val m = input.filter { it >= n }.minOrNull() ?: return null
            delta += (m - n) * (h + 1)
            n = m
            for (cp in input) {
                if (cp < n)
                    ++delta
                else if (cp == n) {
                    var q = delta
                    var k = 36
                    do {
                        val t = when {
                            k <= bias -> 1
                            k >= bias + 26 -> 26
                            else -> k - bias
                        }
                        if (q < t) break
                        // Example: delta 869 with bias 72 emits 1 + 868 % 35 = 29 ('3') leaving
                        // 24, then 24 ('y') leaving 0, which at t = 26 closes with 'a'.
                        result.append(digitChar(t + (q - t) % (36 - t)) ?: return null)
                        q = (q - t) / (36 - t)
                        k += 36
                    } while (true)
                    result.append(digitChar(q) ?: return null)
                    bias = adaptBias(delta, h + 1, h == b)
                    ++h
                    delta = 0
                }
            }
            ++delta
            ++n
        }
        return PREFIX + result.toString()
    }

    fun encodeDomain(s: String?): String? {
        if (s?.isEmpty() != false) return s
        // The host runs from after "://" (or from the start) to the first '/', else to the first
        // ':', else to the end.
        var start = s.indexOf("://", 0).let { if (it < 0) 0 else it + 3 }
        var hostEnd = s.indexOf('/', start)
        if (hostEnd < 0) hostEnd = s.indexOf(':', start)
        if (hostEnd < 0) hostEnd = s.length
        val sb = StringBuilder()
        if (start > 0) sb.append(s.substring(0, start))
        while (true) {
            var end = minOf(s.indexOf('.', start), hostEnd)
            // A dot past the host (in the path) does not end the label; ':' (a port) does.
            if (end < 0 || end == hostEnd) end = minOf(s.indexOf(':', start), hostEnd)
            if (end < 0) end = hostEnd
            sb.append(encode(s.substring(start, end)))
            val dot = s.indexOf('.', start)
            if (dot < 0 || dot >= hostEnd) {
                return sb.append(s.substring(end)).toString()
            }
            start = dot + 1
            sb.append(s.substring(end, start))
        }
    }
}
