/*
 * Builds JavaScript snippets that add style rules to the current page.
 */
package app.web;

import org.json.JSONObject;

public abstract class ContentScripts {

    /**
     * Returns a javascript: URL. The script appends the style to a style element with a fixed id,
     * creating it under head, or under the root element when there is no head, on first use.
     * JSONObject.quote turns the style into a quoted string literal. A null or empty style gives
     * "".
     */
    public static String buildCssInjectionScript(String style) {
        if (style == null || style.isEmpty()) return "";
        return "javascript:(function(){function updateStyle(style){var css=document.getElementById" +
                "('__via_blocker_css__');if(css){css.innerText+=style;return}css=document.createE" +
                "lement('style');css.type='text/css';css.charset='UTF-8';css.id=" +
                "'__via_blocker_css__';" + "css.appendChild(document.createTextNode(style));(docume" +
                "nt.head||document.documentElement).appendChild(css)}updateStyle(" +
                JSONObject.quote(style) + ")})();";
    }

    public static String buildCssBlockerScript(String cssSource) {
        return "" +
                "(function(){if(!document.getElementById('via_inject_css_blocker')){" +
                "var css=document.createElement('link');" +
                "css.id='via_inject_css_blocker';" +
                "css.type='text/css';" +
                "css.rel=\"stylesheet\";" +
                "css.href=" + "'https://" + cssSource + "/via_inject_blocker.css';" +
                "(document.head||document.documentElement).appendChild(css);" +
                "}})();";
    }

    public static String buildNullScript(String style) {
        return null;
    }
}
