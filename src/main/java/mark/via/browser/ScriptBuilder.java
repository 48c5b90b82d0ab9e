/*
 * Builds one JavaScript source string that the page side uses to report lifecycle stages and to
 * run code inside tracked same-origin frames. It joins an optional eval channel, a stage reporter
 * and a frame tracker that carries a quoted copy of the stage reporter. The secret is substituted
 * last, so it appears in every message payload, including those inside the embedded copy. Messages
 * leave through the via2 object's postMessage. Action numbers 101, 113 and 120 tell stage reports,
 * unload or frame-removal notices, and execution replies apart.
 */
package mark.via.browser;

import android.content.Context;

import app.bookmarks2.JsStrings;

import org.json.JSONObject;

public abstract class ScriptBuilder {

    public static String buildInjectedScript(Context context, String secret, boolean blockEval) {
        // The stage reporter runs at most once per window because of the __VIA_RUN_AT flag. Inside
        // a subframe where eval is blocked, send posts nothing. The stage dispatch itself is
        // whatever JsStrings.wrap produces around the call send(stage).
        String runAt = """
            (function () {
                if (window.__VIA_RUN_AT) return;
                window.__VIA_RUN_AT = true;
                if (window === window.top && location.hostname === 'github.com') {
                    // GitHub's preview listener treats unrelated iframe messages as render failures.
                    window.addEventListener('message', function (event) {
                        var frames = document.querySelectorAll('[data-host][data-type] iframe');
                        for (var i = 0; i < frames.length; i++) {
                            if (frames[i].contentWindow !== event.source) continue;
                            var data = event.data;
                            if (typeof data === 'string') {
                                try { data = JSON.parse(data); } catch (error) { data = null; }
                            }
                            if (!data || data.type !== 'render') event.stopImmediatePropagation();
                            return;
                        }
                    }, true);
                }
                // Reuse the listener when an embedded document is rebound without replacing its Window.
                if (!window.__VIA_UNLOAD) {
                    window.__VIA_UNLOAD = function () {
                        via2.postMessage(JSON.stringify({secret: '__SECRET__', action: 113}));
                    };
                }
                window.removeEventListener('pagehide', window.__VIA_UNLOAD);
                window.addEventListener('pagehide', window.__VIA_UNLOAD);
                function send(stage) {
                    var evalBlocked = window.__VIA_CAN_EVAL && !window.__VIA_CAN_EVAL();
                    if (evalBlocked && window !== window.top) return;
                    via2.postMessage(JSON.stringify({secret: '__SECRET__', action: 101, runAt: stage,
                        url: location.href, evalBlocked: !!evalBlocked}));
                }
                __RUN_AT_STAGES__
            })();
            """
            .replace("__RUN_AT_STAGES__",
                     JsStrings.INSTANCE.wrap("send(stage);"));

        // The frame tracker is minified. It sets up window.__VIA_FRAMES once per document unless
        // eval is already blocked. A MutationObserver and capturing iframe load listeners find
        // iframes that have no srcdoc and no src, or an about:blank src. Each new one gets a
        // numeric id and a via2 proxy that tags JSON string messages with that id and records its
        // listeners. The proxy then resets __VIA_RUN_AT and evals the stage reporter inside the
        // frame. Frames that are detached or whose document is replaced are dropped: their
        // listeners are removed, their observer is disconnected and action 113 is posted with the
        // frame number. execute(id, code) evals only in a frame that is still registered and
        // attached, and returns 0 otherwise.
        var frames = """
            (function(){if(!window.__VIA_FRAMES&&!window.__VIA_EVAL_BLOCKED){var e={},n=0,t=o(document);window.__VIA_FRAMES={execute:function(n,t){var r=e[n];return r&&i(r)?r.doc.defaultView.eval(t):0},stop:function(){t();window.removeEventListener("pageshow",f);for(var n in e)s(n)}};window.addEventListener("pagehide",function(){for(var n in e)s(n)});window.addEventListener("pageshow",f);f()}function r(e){for(;e;){var n=e.ownerDocument;if(!n.documentElement||!n.documentElement.contains(e))return!1;if(n===document)return!0;e=n.defaultView.frameElement}return!1}function i(e){try{return r(e.element)&&e.element.contentDocument===e.doc&&e.doc.documentElement===e.root}catch(e){return!1}}function o(n){var t=new MutationObserver(function(t){if(n!==document||window.length||Object.keys(e).length){for(var r=0;r<t.length;r++){if(t[r].target===n){var i=n!==document&&n.defaultView&&n.defaultView.frameElement;c(i||n);(n===document||i&&!d(i))&&a(n);return}for(var o=t[r].removedNodes,s=0;s<o.length;s++){var f=o[s];1===f.nodeType&&("IFRAME"===f.tagName||f.firstElementChild&&f.getElementsByTagName("iframe").length)&&c(f)}}for(r=0;r<t.length;r++){var u=t[r].addedNodes;for(s=0;s<u.length;s++){var v=u[s];1===v.nodeType&&a(v)}}}});t.observe(n,{childList:!0,subtree:!0});function r(n){var t=n.target;if("IFRAME"===t.tagName){for(var r in e)if(e[r].element===t&&!i(e[r])){c(t);break}a(t)}}n.addEventListener("load",r,!0);return function(){t.disconnect();n.removeEventListener("load",r,!0)}}function a(e){"IFRAME"===e.tagName&&d(e);if(e.firstElementChild)for(var n=e.getElementsByTagName("iframe"),t=0;t<n.length;t++)d(n[t])}function d(t){var i,d,s=t.getAttribute("src");if(!(t.hasAttribute("srcdoc")||s&&"about:blank"!==s)){try{if(!(d=(i=t.contentWindow)&&i.document)||i.via2&&!i.via2.embedded)return;var c=i.via2&&e[i.via2.embedded];if(c&&c.element===t)return;if(!r(t))return}catch(e){return}(function(t,r,i){var a=++n,d=e[a]={element:t,doc:i,root:i.documentElement,listeners:[]};r.via2={embedded:a,postMessage:function(e){if("string"==typeof e){var n=JSON.parse(e);n.frame=a;via2.postMessage(JSON.stringify(n))}else via2.postMessage(e)},addEventListener:function(e,n){via2.addEventListener(e,n);d.listeners.push(n)},removeEventListener:function(e,n){via2.removeEventListener(e,n);var t=d.listeners.indexOf(n);t>=0&&d.listeners.splice(t,1)}};!r.via&&window.via&&(r.via=window.via);r.__VIA_RUN_AT=!1;d.unwatch=o(i);r.eval(__DOCUMENT_SCRIPT__)})(t,i,d);a(d);return!0}}function s(n){e[n].listeners.forEach(function(e){via2.removeEventListener("message",e)});e[n].unwatch();delete e[n];via2.postMessage(JSON.stringify({secret:"__SECRET__",action:113,frame:Number(n)}))}function c(n){for(var t in e){var r=e[t];if(!n||r.element.ownerDocument===n||9!==n.nodeType&&n.contains(r.element)){n&&c(r.doc);i(r)||s(t)}}}function f(){c();a(document)}})();"""
            .replace("__DOCUMENT_SCRIPT__", JSONObject.quote(runAt));

        // The eval channel installs itself only in a window whose via2 is not an embedded proxy.
        // __VIA_CAN_EVAL probes indirect eval, and on EvalError it marks eval as blocked and stops
        // frame tracking. Incoming messages look like "VIA_EXEC " followed by a JSON header line
        // and then the code. substring(9) skips that nine-character prefix. The header needs the
        // matching secret and numeric id and frame fields. Frame 0 runs in the top window, and any
        // other number goes through __VIA_FRAMES.execute. The reply has action 120, ok, and either
        // the JSON text of the result ("null" when it has none) or an error message.
        var prefix = blockEval
                ? """
                    (function(){if(!window.__VIA_CAN_EVAL&&window.via2&&!via2.embedded){window.__VIA_CAN_EVAL=function(){if(window.__VIA_EVAL_BLOCKED)return!1;try{(0,eval)("0")}catch(e){if("EvalError"===e.name){window.__VIA_EVAL_BLOCKED=!0;window.__VIA_FRAMES&&window.__VIA_FRAMES.stop();return!1}}return!0};via2.addEventListener("message",function(e){var i=e.data;if("string"==typeof i&&0===i.indexOf("VIA_EXEC ")){var r,_=i.indexOf("\\n");if(!(_<0)){try{r=JSON.parse(i.substring(9,_))}catch(e){return}if(r&&"__SECRET__"===r.secret&&"number"==typeof r.id&&"number"==typeof r.frame){var n={secret:"__SECRET__",action:120,id:r.id,frame:r.frame,ok:!1};n.evalBlocked=!window.__VIA_CAN_EVAL();if(!n.evalBlocked)try{var t=i.substring(_+1),a=0===r.frame?(0,eval)(t):window.__VIA_FRAMES.execute(r.frame,t),o=JSON.stringify(a);n.result="string"==typeof o?o:"null";n.ok=!0}catch(e){n.error="Execution or serialization failed"}via2.postMessage(JSON.stringify(n))}}}})}})();"""
                : "";

        // Placing the prefix first defines __VIA_CAN_EVAL before the stage reporter's send reads
        // it. Without the prefix, evalBlocked is reported as false.
        return (prefix
                + runAt
                + frames)
                .replace("__SECRET__", secret);
    }

}
