/*
 * Compiles each include and exclude pattern into a predicate once and tests lowercased URLs
 * against them. Empty patterns match anything, slash-wrapped ones are case-insensitive regexes
 * over the whole URL, and ones without '*' must equal the URL. All others are globs. merge lets
 * user lists override the defaults.
 */
package com.valmeno.wormhole

/** URL include and exclude rules; an exclude match wins over an include match. */
class ScriptRules(includes: List<String>, excludes: List<String>) {
    val includes: List<String> = includes.toList()

    val excludes: List<String> = excludes.toList()

    private val includeMatchers = includes.map(::compileRule)

    private val excludeMatchers = excludes.map(::compileRule)

    /** An empty include list never matches. */
    fun matches(url: String?): Boolean {
        if (url.isNullOrEmpty() || includeMatchers.isEmpty()) return false
        // Patterns are lowercased, or regexes compiled ignoring case, so matching ignores case.
        val lower = url.lowercase()
        if (excludeMatchers.any { it(lower) }) return false
        return includeMatchers.any { it(lower) }
    }

    companion object {
        private fun compileRule(pattern: String): (String) -> Boolean {
            val lower = pattern.lowercase()
            if (lower.isEmpty()) return { true }
            if (lower.length >= 2 && lower.first() == '/' && lower.last() == '/') {
                val body = pattern.substring(1, pattern.length - 1)
                val regex = try {
                    // Unless anchored by '^' or '$', the body is padded with '.*', so '/foo/'
                    // becomes '.*foo.*' and matches any URL containing foo.
                    Regex((if (lower[1] == '^') "" else ".*") + body + if (lower[lower.length - 2] == '$') "" else ".*", RegexOption.IGNORE_CASE)
                } catch (_: IllegalArgumentException) {
                    // An invalid regex yields a rule that never matches.
                    return { false }
                }
                return { regex.matches(it) }
            }
            if ('*' !in lower) return { it == lower }
            val sub = lower.indexOf("://*.")
            if (sub in 1..9) {
                val prefixed = lower.substring(0, sub + 3) + lower.substring(sub + 5)
                return { url -> globMatches(lower, url) || globMatches(prefixed, url) }
            }
            return { url -> globMatches(lower, url) }
        }

        fun merge(
            includes: List<String>,
            excludes: List<String>,
            userIncludes: List<String>,
            userExcludes: List<String>,
        ): ScriptRules {
            // A default exclude that the user includes is dropped, then defaults in the merged
            // excludes leave the includes. A pattern in both user lists stays in both, and the
            // exclude wins.
            val mergedExcludes = userExcludes + excludes.filterNot { it in userIncludes }
            val mergedIncludes = userIncludes + includes.filterNot { it in mergedExcludes }
            return ScriptRules(mergedIncludes, mergedExcludes)
        }

        /** Glob match where '*' stands for any run of characters. */
        fun globMatches(pattern: String?, value: String): Boolean {
            if (pattern == null) return false
            var u = 0
            var p = 0
            var starU = -1
            var starP = 0
            // On a mismatch after a '*', the star absorbs one more character and matching resumes
            // after it. For example, 'a*c' against 'abbc' retries past each 'b' until 'c' matches.
            while (u < value.length) {
                if (p < pattern.length && pattern[p] == value[u]) {
                    u++
                    p += 1
                } else if (p < pattern.length && pattern[p] == '*') {
                    starU = u
                    p++
                    starP = p
                } else if (starU == -1) {
                    return false
                } else {
                    starU += 1
                    u = starU
                    p = starP
                }
            }
            while (p < pattern.length && pattern[p] == '*') p++
            return p == pattern.length
        }

    }
}
