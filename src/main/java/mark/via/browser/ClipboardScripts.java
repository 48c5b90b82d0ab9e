/*
 * Builds JavaScript source strings that take over a page's copy event and navigator.clipboard
 * write methods. The scripts act on the current document and, when window.via2 is absent, on each
 * iframe whose document and window they can reach. The two guarded variants share one structure: a
 * window marker makes a second injection only re-attach listeners to the current document, and a
 * per-document marker tied to documentElement stops duplicate listeners. They differ only in
 * whether an unarmed copy prompts or is refused. The patch variant only adds a textarea-based
 * clipboard when navigator.clipboard is missing.
 */
package mark.via.browser;

import android.content.Context;

import app.resources.ids.ResourceIds;

/**
 * A collection of JavaScript fragments used to override and intercept
 * standard browser clipboard operations within the Android WebView.
 */
public abstract class ClipboardScripts {

    /**
     * Generates a JavaScript snippet to intercept page copy events and clipboard writes.
     * Instead of allowing the page to silently write, it prompts
     * the user for permission using the legacy `window.confirm()` mechanism.
     *
     * A context-menu gesture lets the next copy through without a prompt;
     * a mouse press resets that state.
     */
    public static String getConfirmingClipboardScript(Context context) {
        // The script keeps one state value: 0 when idle, 1 while a confirm dialog is open, 2 after
        // a contextmenu event. A copy event or writeText/write call in state 2 passes once and
        // resets the state to 0. In state 1 it is refused, so a copy fired during the dialog
        // cannot stack a second prompt; otherwise the dialog decides. Refused API calls reject
        // with a NotAllowedError. write() joins the text/plain parts of its items with newlines
        // and writes them through writeText, falling back to the page's original write when no
        // text is found. Setup errors are swallowed.
        final String script = "(function(){const e=\"via-fake-clipboard\";if(window[e])window[e]();else try{let f=0;function t(e){const t=e.location||window.location||{},n=t.hostname||t.origin||\"\";return\"%CONFIRM_MESSAGE%\".replace(\"%DOMAIN%\",n)}function n(e){e.preventDefault();e.stopImmediatePropagation()}function o(e){if(2===f){f=0;return}if(1===f){n(e);return}f=1;const o=t(window);confirm(o)||n(e);f=0}function r(t){if(t&&t[e]!==t.documentElement){t[e]=t.documentElement;f=0;t.addEventListener(\"copy\",o,{passive:!1,capture:!0});t.addEventListener(\"contextmenu\",function(){f=2},{passive:!0});t.addEventListener(\"mousedown\",function(){f=0},{passive:!0})}}function i(){if(\"function\"==typeof DOMException)return new DOMException(\"NotAllowedError\",\"NotAllowedError\");const e=new Error(\"NotAllowedError\");e.name=\"NotAllowedError\";return e}function c(e){if(2===f){f=0;return!0}if(1===f)return!1;f=1;const n=t(e),o=e.confirm(n);f=0;return o}function u(e){if(!e||!e.navigator)return;const t=e.navigator,n=t.clipboard,o=n&&\"function\"==typeof n.writeText?n.writeText.bind(n):null,r=n&&\"function\"==typeof n.write?n.write.bind(n):null;function u(t){return o?o(t):function(e,t){return new Promise(function(n,o){try{const o=e.document,r=o.createElement(\"textarea\");r.value=String(t);r.style.position=\"fixed\";r.style.left=\"-9999px\";r.style.top=\"-9999px\";o.body.appendChild(r);r.focus();r.select();const i=o.execCommand&&o.execCommand(\"copy\");o.body.removeChild(r);if(!i)throw new Error(\"execCommand copy failed\");n()}catch(e){o(e)}})}(e,t)}function f(t){return c(e)?u(t):Promise.reject(i())}function l(t){return c(e)?function(e){if(!e||!e.length)return Promise.resolve(\"\");const t=[];for(let n=0;n<e.length;n++){const o=e[n];if(!o||!o.types||!o.getType)continue;if(-1===o.types.indexOf(\"text/plain\"))continue;const r=o.getType(\"text/plain\").then(function(e){return e?\"function\"==typeof e.text?e.text():new Promise(function(t,n){const o=new FileReader;o.onload=function(){t(String(o.result||\"\"))};o.onerror=n;o.readAsText(e)}):\"\"}).catch(function(){return\"\"});t.push(r)}return t.length?Promise.all(t).then(function(e){return e.filter(Boolean).join(\"\\n\")}):Promise.resolve(\"\")}(t).then(function(e){return e?u(e):r?r(t):Promise.reject(i())}):Promise.reject(i())}if(n){n.writeText!==f&&(n.writeText=f);n.write!==l&&(n.write=l);return}const a={writeText:f,write:l};try{Object.defineProperty(t,\"clipboard\",{value:a,configurable:!0})}catch(e){t.clipboard=a}}window[e]=function(){r(document)};r(document);u(window);if(window.via2)return;const l=document.getElementsByTagName(\"iframe\");for(let a=0,s=l.length;a<s;a++){const d=l[a];if(!d)continue;const w=d.contentDocument,m=d.contentWindow;w&&r(w);m&&u(m)}}catch(p){}})();";

        // The resource text is placed inside a double-quoted JavaScript literal, and any %DOMAIN%
        // token in it is replaced at run time with the frame's hostname, else its origin, else an
        // empty string.
        String message = context.getString(ResourceIds.clipboardConfirmMessage);

        // String.replace swaps every occurrence; the template holds the token once, in the
        // function that builds the prompt for both copy events and clipboard API calls.
        return script
                // The confirmation dialog
                .replace("%CONFIRM_MESSAGE%", message);
    }

    /**
     * Generates a silent JavaScript implementation of a fake clipboard.
     * Instead of prompting the user with a confirmation dialog, this script
     * blocks page copy events and clipboard writes unless they follow a
     * context-menu gesture; a mouse press resets that state.
     */
    public static String getBlockingClipboardScript(Context context) {
        // Here the state is one flag. It is set by contextmenu and cleared by mousedown or by the
        // single copy event or clipboard call it lets through. When the page's original writeText
        // is missing, text is copied through an off-screen textarea and execCommand('copy'),
        // rejecting if the command returns false. Both variants use the same window marker name,
        // so injecting either one after the other only re-runs the first one's listener setup.
        return "(function(){const e=\"via-fake-clipboard\";if(window[e])window[e]();else try{let i=!1;function t(e){if(i)i=!1;else{e.preventDefault();e.stopImmediatePropagation()}}function n(n){if(n&&n[e]!==n.documentElement){n[e]=n.documentElement;i=!1;n.addEventListener(\"copy\",t,{passive:!1,capture:!0});n.addEventListener(\"contextmenu\",function(){i=!0},{passive:!0});n.addEventListener(\"mousedown\",function(){i=!1},{passive:!0})}}function o(){if(\"function\"==typeof DOMException)return new DOMException(\"NotAllowedError\",\"NotAllowedError\");const e=new Error(\"NotAllowedError\");e.name=\"NotAllowedError\";return e}function r(e){if(!e||!e.navigator)return;const t=e.navigator,n=t.clipboard,r=n&&\"function\"==typeof n.writeText?n.writeText.bind(n):null,c=n&&\"function\"==typeof n.write?n.write.bind(n):null;function u(t){return r?r(t):function(e,t){return new Promise(function(n,o){try{const o=e.document,r=o.createElement(\"textarea\");r.value=String(t);r.style.position=\"fixed\";r.style.left=\"-9999px\";r.style.top=\"-9999px\";o.body.appendChild(r);r.focus();r.select();const i=o.execCommand&&o.execCommand(\"copy\");o.body.removeChild(r);if(!i)throw new Error(\"execCommand copy failed\");n()}catch(e){o(e)}})}(e,t)}function f(e){if(!i)return Promise.reject(o());i=!1;return u(e)}function l(e){if(!i)return Promise.reject(o());i=!1;return function(e){if(!e||!e.length)return Promise.resolve(\"\");const t=[];for(let n=0;n<e.length;n++){const o=e[n];if(!o||!o.types||!o.getType)continue;if(-1===o.types.indexOf(\"text/plain\"))continue;const r=o.getType(\"text/plain\").then(function(e){return e?\"function\"==typeof e.text?e.text():new Promise(function(t,n){const o=new FileReader;o.onload=function(){t(String(o.result||\"\"))};o.onerror=n;o.readAsText(e)}):\"\"}).catch(function(){return\"\"});t.push(r)}return t.length?Promise.all(t).then(function(e){return e.filter(Boolean).join(\"\\n\")}):Promise.resolve(\"\")}(e).then(function(t){return t?u(t):c?c(e):Promise.reject(o())})}if(n){n.writeText!==f&&(n.writeText=f);n.write!==l&&(n.write=l);return}const a={writeText:f,write:l};try{Object.defineProperty(t,\"clipboard\",{value:a,configurable:!0})}catch(e){t.clipboard=a}}window[e]=function(){n(document)};n(document);r(window);if(window.via2)return;const c=document.getElementsByTagName(\"iframe\");for(let u=0,f=c.length;u<f;u++){const l=c[u];if(!l)continue;const a=l.contentDocument,s=l.contentWindow;a&&n(a);s&&r(s)}}catch(d){}})();";
    }

    /**
     * Generates a compact clipboard API polyfill for environments that lack
     * support for `navigator.clipboard`.
     *
     * The script restores basic `writeText` and `write` functionality by using
     * the legacy `execCommand('copy')` fallback.
     */
    public static String getClipboardPatchScript(Context context) {
        // Returns at once when navigator.clipboard already exists or the __via_clipboard_patch__
        // flag is set. Each copy needs document focus and uses a 1-pixel transparent textarea.
        // write accepts one item or an array, keeps only text/plain entries and joins them with
        // newlines, so two items holding a and b copy a, a newline, then b.
        return "(function(){if(navigator&&\"clipboard\"in navigator&&navigator.clipboard)return;const t=\"__via_clipboard_patch__\";if(window[t])return;window[t]=!0;const e=t=>new Promise((e,n)=>{try{if(!document.hasFocus())return n(new Error(\"Document not focused\"));const o=document.createElement(\"textarea\");o.value=t;Object.assign(o.style,{position:\"fixed\",top:0,left:0,width:\"1px\",height:\"1px\",opacity:0});document.body.appendChild(o);o.select();const i=document.execCommand(\"copy\");document.body.removeChild(o);i?e():n(new Error(\"execCommand failed\"))}catch(t){n(t)}}),n={writeText:t=>e(t),write(t){const n=Array.isArray(t)?t:[t];return Promise.all(n.flatMap(t=>(t.types||[]).includes(\"text/plain\")?[t.getType(\"text/plain\").then(t=>t.text())]:[])).then(t=>e(t.join(\"\\n\")))}};navigator.clipboard=Object.assign(navigator.clipboard||{},n)})();";
    }
}
