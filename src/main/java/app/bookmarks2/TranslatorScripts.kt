/*
 * Builds JavaScript snippets that start in-page translation. In each one, the caller's fallback
 * code runs inside a securitypolicyviolation listener that removes itself after its first call.
 */
package app.bookmarks2

// 网页翻译注入脚本；fallback 在触发 CSP 拦截时执行。
object TranslatorScripts {
    /**
     * Reuses an existing translator by showing its banner. Otherwise it defines the init callback
     * and loads the Google Translate element script, limited to langs, with the page language
     * detected automatically.
     */
    fun googleTranslateScript(langs: String, fallback: String): String =
        "(function(){if(window.__via_translator__)window.__via_translator__.showBanner(!0);else{window.googleTranslateElementInit=function(){window.__via_translator__||(window.__via_translator__=new google.translate.TranslateElement({autoDisplay:!1,floatPosition:0,multilanguagePage:!0,includedLanguages:\"" +
            langs +
            "\",pageLanguage:\"auto\"}));window.__via_translator__.showBanner(!0)};var e=document.createElement(\"script\");e.src=\"https://translate.google.com/translate_a/element.js?cb=googleTranslateElementInit\";document.getElementsByTagName(\"head\")[0].appendChild(e)}document.addEventListener(\"securitypolicyviolation\",function e(n){" +
            fallback + ";document.removeEventListener(\"securitypolicyviolation\",e)})})();"

    /**
     * If the script element with id via-translate-bridge exists and the library has loaded, this
     * switches to lang unless it is already the current language. If the element exists but the
     * library has not loaded, the element is replaced to reload it. Otherwise the library is
     * injected, and once it loads its selector is hidden, client.edge is used and the language is
     * switched to lang.
     */
    fun bridgeTranslateScript(lang: String, fallback: String): String =
        "(function(){var e=\"via-translate-bridge\",t=document.getElementById(e);if(t)if(\"undefined\"!=typeof translate)\"" +
            lang + "\"!=translate.to&&translate.changeLanguage(\"" + lang +
            "\");else{var n=document.createElement(\"script\");n.id=e;n.src=t.src;n.onload=t.onload;t.parentNode.replaceChild(n,t)}else{(t=document.createElement(\"script\")).id=e;t.src=\"https://fastly.jsdelivr.net/gh/xnx3/translate@v3.14.0/translate.js/translate.min.js\";t.onload=function(){translate.selectLanguageTag.show=!1;translate.service.use(\"client.edge\");translate.changeLanguage(\"" +
            lang +
            "\")};document.head.appendChild(t)}document.addEventListener(\"securitypolicyviolation\",function e(t){" +
            fallback + ";document.removeEventListener(\"securitypolicyviolation\",e)})})();"
}
