/*
 * Builds JavaScript source strings that rewrite a page's viewport meta tag; neither method reads
 * its Context argument.
 */
package unnamed;

import android.content.Context;

public abstract class WebViewScripts {
    /**
     * Builds a script that replaces the page's viewport meta tag with one whose width is at least the given width.
     */
    public static String buildViewportWidthScript(Context context, int width) {
        // The script waits for document.head through a MutationObserver and runs again on load. It
        // keeps one viewport tag, the one marked data-width, and sets its width to the larger of
        // the given width and the first recorded innerWidth. For example, 980 and 412 give
        // width=980.
        String script = "(function(){\"use strict\";if(document.head)e();else{var t=new MutationObserver(function(){if(document.head){t.disconnect();e()}});t.observe(document.documentElement,{childList:!0})}function e(){var t=document.getElementsByTagName(\"head\")[0];if(null!=t){var e=__WIDTH__,n=document.createElement(\"meta\");n.setAttribute(\"name\",\"viewport\");document.querySelectorAll('meta[name=\"viewport\"]').forEach(function(t){t.hasAttribute(\"data-width\")?n=t:t.remove()});var a,i,d=window.innerWidth;n.hasAttribute(\"data-width\")&&(d=n.getAttribute(\"data-width\"));n.setAttribute(\"content\",(a=e,i=d,\"width=\"+Math.max(a,i)+\", user-scalable=1\"));n.setAttribute(\"data-width\",d);t.appendChild(n)}}window.addEventListener(\"load\",function(t){e()})})();";
        return script.replace("__WIDTH__", String.valueOf(width));
    }

    public static String buildViewportCleanupScript(Context context) {
        // Keeps only the width, initial-scale and minimum-scale entries of the content. If no tag
        // exists yet while the page is loading, it retries on DOMContentLoaded.
        return "void function t(){var e=document.querySelector(\"meta[name=viewport]\");if(e){for(var i=e.content.split(\",\"),n=[],a=0;a<i.length;a++){var r=i[a].trim();(r.startsWith(\"width\")||r.startsWith(\"initial-scale\")||r.startsWith(\"minimum-scale\"))&&n.push(r)}e.setAttribute(\"content\",n.join(\",\").trim())}else\"loading\"===document.readyState&&document.addEventListener(\"DOMContentLoaded\",t)}();";
    }
}
