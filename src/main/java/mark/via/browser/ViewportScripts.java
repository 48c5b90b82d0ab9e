/*
 * Builds two JavaScript snippets that rewrite a page's viewport meta tag. One enforces a minimum
 * layout width; the other trims the tag down to its width and scale entries.
 */
package mark.via.browser;

import android.content.Context;

public abstract class ViewportScripts {

    /**
     * Runs once head exists, watching the root's children until then, and runs again on load.
     * Other viewport tags are removed, and the one with data-width is reused. data-width keeps the
     * first measured innerWidth, so reruns do not drift. Example: width 980 with innerWidth 412
     * gives "width=980, user-scalable=1".
     */
    public static String viewportWidthScript(Context c, int width) {
        String script = "(function(){"
                + "\"use strict\";"
                + "if(document.head)e();else{"
                + "var t=new MutationObserver(function(){if(document.head){t.disconnect();e()}});"
                + "t.observe(document.documentElement,{childList:!0})}"
                + "function e(){"
                // Get or create meta viewport element
                + "var t=document.getElementsByTagName(\"head\")[0];"
                + "if(null!=t){"
                + "var e=__WIDTH__,"
                + "n=document.createElement(\"meta\");"
                + "n.setAttribute(\"name\",\"viewport\");"
                + "document.querySelectorAll('meta[name=\"viewport\"]').forEach(function(t){"
                + "t.hasAttribute(\"data-width\")?n=t:t.remove()"
                + "});"
                // Get or detect the width of an HTMLDocument
                + "var a,i,d=window.innerWidth;"
                + "n.hasAttribute(\"data-width\")&&(d=n.getAttribute(\"data-width\"));"
                // Set or update viewport meta element
                + "n.setAttribute(\"content\",(a=e,i=d,"
                + "\"width=\"+Math.max(a,i)+\", user-scalable=1\"));"
                + "n.setAttribute(\"data-width\",d);"
                + "t.appendChild(n)}}"
                // Trigger on website load too
                + "window.addEventListener(\"load\",function(t){e()})"
                + "})();";

        return script.replace("__WIDTH__", String.valueOf(width));
    }

    /**
     * Keeps only entries starting with width, initial-scale or minimum-scale. Example:
     * "width=device-width, initial-scale=1, user-scalable=no" becomes
     * "width=device-width,initial-scale=1". If there is no tag and the page is still loading, it
     * retries at DOMContentLoaded.
     */
    public static String viewportCleanupScript(Context c) {
        String script = "void function t(){"
                + "var e=document.querySelector(\"meta[name=viewport]\");"
                + "if(e){"
                + "for(var i=e.content.split(\",\"),n=[],a=0;a<i.length;a++){"
                + "var r=i[a].trim();"
                + "(r.startsWith(\"width\")||r.startsWith(\"initial-scale\")"
                + "||r.startsWith(\"minimum-scale\"))&&n.push(r)}"
                + "e.setAttribute(\"content\",n.join(\",\").trim())}"
                + "else\"loading\"===document.readyState&&"
                + "document.addEventListener(\"DOMContentLoaded\",t)}();";
        return script;
    }
}
