/*
 * Generates JavaScript source for a WebView to evaluate, which drives an element picker inside the
 * page. The init script installs several window functions and the page state they share: an
 * enabled flag, a paused flag, a session id, a chain of visited elements with an index into it,
 * and the current selector. While the picker is enabled, capturing touch and click listeners
 * select the tapped element, outline it through a single style element, and post its CSS selector
 * to the native side. The short scripts only call those window functions and swallow any error, so
 * they do nothing unless the init script ran first. hideElementScript instead appends a
 * display:none rule for a selector.
 */
package app.bookmarks2

/**
 * Holds no state of its own; every function returns a new script string, and all page state lives
 * in the closure that buildInitScript creates.
 */
object MarkerScripts {
    /**
     * bridge and secret are pasted into the call as raw JavaScript source, so each must already be
     * a valid expression, such as a quoted string literal. bridge is compared with "LEGACY",
     * "WEBKIT" and "FRAME" to choose the message channel. A second injection returns early once
     * __setMarkerEnabled exists. Posted actions are 102 for a new selection, 103 for a requested
     * filter and 117 for a frame URL. A selector has at most three parts, and the innermost part
     * comes last. For example, a bare div under an element whose class "promo" matches twice
     * yields ".promo>div".
     */
    fun buildInitScript(bridge: String, secret: String): String =
            "(function(e,t){if(void 0!==window.__setMarkerEnabled)return;" +
            "var n=0,i=!1;" +        // session, paused
            "function r(i){" +       // relay message back to WebView / Kotlin part
            "if(\"LEGACY\"!==e){" +
              "i.secret=t;" +
              "i.session=n;" +       // marking session
              "if(\"WEBKIT\"===e){" +
                "var r=window.__viaDocument;" +
                "i.document=r.id;" +
                "if(102===i.action){" +
                  "r.markerRevision=(r.markerRevision||0)+1;" +
                  "i.revision=r.markerRevision" +
                "}" +
                "window.webkit.messageHandlers.viaAdMarking.postMessage(i)" +
              "}else window.via2.postMessage(JSON.stringify(i))" +
            "}else window.via.postMessage(t,JSON.stringify(i))" +
          "}" +
          "var o=!1,a=null,c=[],u=-1,s=null;" + // enabled, last target, element chain, index, selector
          "const l=function(e){" +              // touch / click event listener
            "a=e.target;" +
            "if(!0===o){" +
            "i||e.target===c[u]&&\"touchstart\"!==e.type&&\"touchend\"!==e.type&&\"click\"!==e.type||d(e.target);" +
            "e.cancelable&&e.preventDefault();" +
            "e.stopImmediatePropagation()" +
          "}" +
        "};" +
      "function f(e,t){" +     // apply highlight or hide style for the selector
            "var n=document.getElementById(\"__via_marker__\");" +
            "if(!n){" +
              "if(!e)return;" +
              "(n=document.createElement(\"style\")).id=\"__via_marker__\";" +
              "document.head.appendChild(n)" +
            "}" +
            // only write the style when its text changes
            "const i=e?e+(t?\"{display:none!important;}\":\"{outline:3px solid red!important;outline-offset:-3px!important;}\"):\"\";" +
            "n.textContent!==i&&(n.textContent=i)" +
        "}" +
      "function d(e){" +                      // select element, update style & report filter
          "if(!e||1!==e.nodeType||!document.documentElement.contains(e))return;" +
          "const t=c.indexOf(e);" +
          "if(t<0){c=[e];u=0}else u=t;" +     // reset chain if element is not part of it
          "f(s=m(e,[]).reverse().join(\">\"));" +
          "r({action:102,host:location.host,filter:s})" +
      "}" +
      "function m(e,t=[]){" +                 // build selector parts from element upward, recursive; -> t
          "if(!e||t.length>=3)return t;" +    // at most 3 parts
          "if(\"BODY\"===e.nodeName){" +      // stop at body
            "t.push(\"body\");" +
            "return t" +
          "}" +
        "const n=e.parentElement;" +
        "if(\"object\"!=typeof e||null==e.getAttribute)return m(n,t);" +
        "const i=e.getAttribute(\"id\");" +
        "if(i&&document.getElementById(i)==e){" +
          "t.push(\"#\"+w(i));" +
          "return t" +
        "}" +
        "const r=function(e){" +              // find uniq / least popular class over document
              "if(!e)return null;" +
              "const t=e.split(/[\\t\\n\\f\\r ]+/);" +
              "var n=null,i=Infinity,r=0;" +
              "for(const e of t)if(e){" +
                "if(1===(r=document.getElementsByClassName(e).length))return e;" +
                "if(r>0&&r<i){" +
                  "i=r;" +
                  "n=e" +
                "}" +
              "}" +
            "return n" +
        "}(e.getAttribute(\"class\"));" +
        "if(r){" +
          "t.push(\".\"+w(r));" +
          "return t" +
        "}" +
        "const o=function(e,t){" +            // find uniq / least popular attribute selector
              "if(!e||!t)return null;" +
              "var n,i=null,r=-1,o=0;" +
              "const a=w(e);" +
              "for(let e of t){" +
                "if(!e||!e.value||!e.name)continue;" +
                "const t=e.value.indexOf(\"?\"),c=t>5?e.value.slice(0,t):e.value;" +
                "n=a+\"[\"+w(e.name)+(t>5?'^=\"':'=\"')+_(c)+'\"]';" + // attribute value escaped for a CSS string
                "try{" +
                  "o=document.querySelectorAll(n).length" +
                "}catch(e){" +
                  "if(\"SyntaxError\"!==e.name)throw e;" + // skip selectors the browser rejects
                  "continue" +
                "}" +
                "if(1===o)return n;" +
                "if(o>0&&(r<0||o<r)){" +
                  "r=o;" +
                  "i=n" +
                "}" +
              "}" +
            "return i" +
        "}(e.localName,e.attributes);" +
        "if(o){" +
          "t.push(o);" +
          "return t" +
        "}" +
        "t.push(w(e.localName));" +
        "return m(n,t)" +
      "}" +
      "function w(e){" +                       // escape CSS identifier
            "var t=\"\";" +
            "for(let n=0;n<e.length;n++){" +
              "const i=e.charCodeAt(n);" +
              "0===i?t+=\"\ufffd\":i>=48&&i<=57&&(0===n||1===n&&\"-\"===e[0])||i<32||127===i?t+=\"\\\\\"+i.toString(16)+\" \":i>=128||/[a-zA-Z0-9_-]/.test(e[n])&&\"-\"!==e?t+=e[n]:t+=\"\\\\\"+e[n]" +
            "}" +
        "return t" +
      "}" +
      "function _(e){" +                       // escape CSS string value
            "return e.replace(/[\\0-\\x1f\\x7f\"\\\\]/g,function(e){" +
              "return\"\\0\"===e?\"\ufffd\":\"\\\\\"+e.charCodeAt(0).toString(16)+\" \"" +
            "})" +
        "}" +
      "window.__setMarkerPreview=function(e){" +
        "f(s,e)" +
        "};" +
      "window.__clearMarker=function(){" +
        "s=null;" +
        "f(null);" +
        "c=[];" +
        "u=-1" +
        "};" +
      "window.__setMarkerPaused=function(e){" +
        "i=e" +
        "};" +
      "window.__setMarkerEnabled=function(e,t){" +
        "o!==e&&function(e){" +
            "[\"touchstart\",\"touchend\",\"touchmove\",\"touchcancel\",\"click\"].forEach(function(t){" +
              "e?window.addEventListener(t,l,{capture:!0,passive:!1}):window.removeEventListener(t,l,!0)" +
            "})" +
          "}(e);" +
        "o=e;" +
        "n=t||0;" +                    // session id
        "i=!1;" +                      // reset paused
        "!1===e?window.__clearMarker():d(a)" +
      "};" +
      "window.__getMarkerFilter=function(){" +
        "s&&document.documentElement.contains(c[u])&&r({action:103,host:location.host,filter:s})" +
        "};" +
      "window.__markParent=function(){" +   // select the parent of the current element
        "if(u>0)d(c[u-1]);" +
        "else{" +
          "var e=c[u];" +
          "if(e&&e!==document.body&&e.parentElement){" +
            "c.unshift(e.parentElement);" +
            "d(e.parentElement)" +
          "}" +
        "}" +
      "};" +
      "window.__markChild=function(){" +    // select the first child of the current element
        "if(u<c.length-1)d(c[u+1]);" +
        "else{" +
          "var e=c[u];" +
          "if(e&&e.firstElementChild){" +
            "c.push(e.firstElementChild);" +
            "d(e.firstElementChild)" +
          "}" +
        "}" +
      "};" +
      // passive listeners remember the last touched / clicked target
      "[\"touchstart\",\"click\"].forEach(function(e){" +
        "document.addEventListener(e,l,{capture:!0,passive:!0})" +
      "});" +
      "\"LEGACY\"!==e" +
        "&&window.addEventListener(\"pagehide\",function(){" +   // disable marking when the page is hidden
          "window.__setMarkerEnabled(!1)" +
        "});" +
      "if(\"FRAME\"===e){" +                      // in frames, report the URL on load and on restore from cache
        "function p(){" +
          "window.via2.postMessage(" +
            "JSON.stringify(" +
              "{secret:t,action:117,url:location.href}" +
            ")" +
          ")" +
        "}" +
        "window.addEventListener(\"pageshow\",function(e){" +
          "e.persisted&&p()" +
        "});" +
        "p()" +
      "}" +
    "})(" + bridge + "," + secret + ");"

    // adds a style rule hiding the given selector
    fun hideElementScript(element: String): String =
            "(function(){var e=document.getElementById(\"__via__marker_temp__\");"+
            "if(e)e.appendChild(document.createTextNode(\""+jsStringContent(element)+"{display:none !important}\"));"+
            "else{(e=document.createElement(\"style\")).type=\"text/css\";e.charset=\"UTF-8\";e.id=\"__via__marker_temp__\";"+
            "e.appendChild(document.createTextNode(\""+jsStringContent(element)+"{display:none !important}\"));"+
            "document.head.appendChild(e)}})();"

    // escapes text for use inside a double-quoted JS string literal
    private fun jsStringContent(text: String): String {
        val sb = StringBuilder(text.length + 16)
        // Iterates UTF-16 code units, so a surrogate pair matches no branch and is copied as its
        // two halves unchanged.
        for (c in text) {
            // Each input char is handled exactly once, so a backslash produced by an escape is
            // never doubled again. For example, a"b becomes a\"b, not a\\"b.
            when (c) {
                '\\' -> sb.append("\\\\")
                '"' -> sb.append("\\\"")
                '\'' -> sb.append("\\'")
                '\n' -> sb.append("\\n")
                '\r' -> sb.append("\\r")
                else -> if (c < ' ' || c == '\u007f' || c == '\u2028' || c == '\u2029' || c == '<' || c == '>') {
                    sb.append(String.format("\\u%04x", c.code))
                } else {
                    // Everything else, including non-ASCII letters, is copied as is because a
                    // double-quoted JavaScript literal accepts it directly.
                    sb.append(c)
                }
            }
        }
        // The result has no surrounding quotes; callers wrap it in the double quotes that
        // hideElementScript writes.
        return sb.toString()
    }

    /**
     * Passes false with no session id, so the page resets its session to 0, removes the capturing
     * listeners, and clears the highlight, the selector and the element chain.
     */
    fun disableMarkerScript(): String = "try{window.__setMarkerEnabled(!1)}catch(a){}"

    /**
     * Passes no session id, so messages carry session 0. The script then reselects the last
     * touched or clicked target, which the passive listeners remember even while the picker is
     * off. If that target is null or has left the document, nothing is selected.
     */
    fun enableMarkerScript(): String = "try{window.__setMarkerEnabled(!0)}catch(a){}"

    /**
     * Posts action 103 only when a selector exists and the current chain element is still attached
     * to the document; otherwise nothing is sent.
     */
    fun getMarkerFilterScript(): String = "try{window.__getMarkerFilter()}catch(r){}"

    /**
     * Moves one step toward the inner end of the chain if one exists. Otherwise it appends the
     * current element's first element child, so an element without children leaves the selection
     * unchanged.
     */
    fun markChildScript(): String = "try{window.__markChild()}catch(a){}"

    /**
     * Steps back along the chain if possible. Otherwise it prepends the current element's parent,
     * stopping at document.body, so repeated calls climb one level each time.
     */
    fun markParentScript(): String = "try{window.__markParent()}catch(a){}"
}
