package app.bookmarks2

import org.json.JSONObject

/**
 * Text for scripts: a string as a JavaScript string literal, quotes included, so that it can be
 * put into a script as it stands.
 */
object JsStrings {
    fun quote(text: String?): String = JSONObject.quote(text)

    /**
     * Runs code once per run-at stage, with the stage in the variable stage: document start (1),
     * DOM ready (2) and load (4), as RunAtScript reports them. A stage the page has already
     * passed runs at once, and each run sits in its own try.
     */
    fun wrap(code: String): String =
        "(function(r){try{r(1)}catch(e){}" +
            "try{\"loading\"===document.readyState?document.addEventListener(\"DOMContentLoaded\",function(){r(2)}):r(2)}catch(e){}" +
            "try{\"complete\"!==document.readyState?window.addEventListener(\"load\",function(){r(4)}):r(4)}catch(e){}" +
            "})(function(stage){" + code + "});"

    /**
     * The code injected for a user script: its requires, then its own code. Flag 2 (@noframes)
     * keeps it out of frames; flag 1 (@unwrap) runs it as it stands, else it runs in its own
     * function with GM_info naming the script, the manager instance and the granted bits.
     */
    fun buildScript(scriptId: String?, instanceId: String?, grant: Int, flags: Int, requires: List<*>, code: String): String {
        val body = requires.joinToString("") { "$it\n" } + code
        if ((flags and 1) != 0) {
            return if ((flags and 2) != 0) "if(window===window.top){\n$body\n}" else body
        }
        val guard = if ((flags and 2) != 0) "if(window!==window.top)return;" else ""
        return "(function(){${guard}var GM_info={script:{id:${quote(scriptId)}},uuid:${quote(instanceId)},grant:$grant};\n$body\n})();"
    }
}
