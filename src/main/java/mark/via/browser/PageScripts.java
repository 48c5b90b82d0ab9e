/*
 * Produces JavaScript strings for the caller to run in a page. One fires a synthetic contextmenu
 * event at a point given as viewport fractions, one reports clicks on links that carry a download
 * attribute, and one starts a free text selection at a point. The download and selection scripts
 * report back with JSON messages carrying a caller-supplied secret. These go through
 * window.via2.postMessage when it exists, else through window.via.postMessage with the secret as
 * first argument. Both scripts also keep a handle on window, so a later injection reuses or
 * cancels the earlier state instead of stacking listeners.
 */
package mark.via.browser;

import android.content.Context;

import java.util.Locale;

/**
 * Each method returns a fixed template, with any placeholders it handles filled by text
 * substitution; nothing is kept between calls.
 */
public abstract class PageScripts {
    /**
     * x and y are fractions of the visible viewport; the script clamps values outside 0 to 1, so
     * they are not checked here.
     */
    public static String getContextMenuAtPointScript(Context context, float x, float y) {
        // The javascript: URL form with void keeps the page from being replaced by the
        // expression's value. The point maps onto the visual viewport when one exists: a 400 px
        // wide viewport scrolled 50 px across turns x 0.5 into clientX 250. The event targets the
        // element under that point, or the document. Being a contextmenu event, it also arms the
        // clipboard scripts so the next copy passes.
        final String script = "javascript:void function(t,e){t=Math.max(0,Math.min(1,t));e=Math.max(0,Math.min(1,e));var n,i;if(window.visualViewport){var o=window.visualViewport;n=o.offsetLeft+t*o.width;i=o.offsetTop+e*o.height}else{n=t*window.innerWidth;i=e*window.innerHeight}var w=document.elementFromPoint(n,i)||document,a=new MouseEvent(\"contextmenu\",{bubbles:!0,cancelable:!1,view:window,button:2,buttons:0,clientX:n,clientY:i});w.dispatchEvent(a)}(__RX__,__RY__);";

        // Locale.ROOT keeps a dot as the decimal separator; a comma locale would write 0,50 and
        // break the argument list. Two decimals give steps of one percent of the viewport.
        return script
                .replace("__RX__", String.format(Locale.ROOT, "%.2f", x))
                .replace("__RY__", String.format(Locale.ROOT, "%.2f", y));
    }

    public static String getDownloadInterceptScript(Context context, String secret) {
        // On first run the script stores its scan function under via-dl1 and wraps
        // document.createElement, so each anchor created later gets the click listener whether or
        // not it has a download attribute yet. A repeat injection only calls the stored scan. The
        // scan re-attaches listeners only when documentElement has changed, and waits for
        // DOMContentLoaded while the document is loading. A click sends action 104 with the href
        // and download name. It skips download values that are empty, 'undefined' or 'null', and
        // hrefs longer than 1048576 characters.
        final String script = "(function(){let n=\"via-dl1\";if(window[n])window[n]();else{var t;window[n]=c;c();(function(){const n=document.createElement;document.createElement=function(t,o){if(\"string\"!=typeof t)return n.call(document,t,o);const c=o?n.call(document,t,o):n.call(document,t);\"a\"===t.toLowerCase()&&e(c);return c}})()}function e(n){n&&n.addEventListener(\"click\",function(){const t=n.getAttribute(\"download\");if(!t||\"undefined\"==t||\"null\"==t)return;const e=n.href;if(e&&!(e.length>1048576))try{const n=JSON.stringify({secret:\"__SECRET__\",action:104,url:e,name:t});window.via2?window.via2.postMessage(n):window.via.postMessage(\"__SECRET__\",n)}catch(n){}})}function o(){const n=document.querySelectorAll(\"a[download]\");for(let t=0;t<n.length;t++)e(n[t])}function c(){if(t!==document.documentElement){t=document.documentElement;\"loading\"===document.readyState?document.addEventListener(\"DOMContentLoaded\",function(){o()}):o()}}})();";

        // String.replace fills both occurrences of the token: the JSON secret field and the first
        // argument to window.via.postMessage.
        return script
                .replace("__SECRET__", secret);
    }

    // The __X__ ... __BOUNDS__ placeholders are left for the caller to fill in.
    public static String getFreeSelectScript(Context context) {
        // The script maps the caller's point through the bounds box (by default the whole WW by WH
        // area) into client coordinates. A 360-wide box on a 720-wide viewport gives scale 2, so x
        // 100 becomes 200 plus the viewport offset. A hit on a frame whose ancestor transforms are
        // all plain positive scales returns its window index and clipped bounds for a nested call.
        // Otherwise it finds the nearest visible character within the radius, enables user-select
        // on its ancestors and strips a link's href. It then returns that character's centre.
        // Cancel, pagehide or an emptied selection restores everything.
        return "(function(e,t,n,i,r,o,a,l,d,c){var u=\"__viaFreeSelect\";window[u]&&window[u].cancel();c=c||{x:0,y:0,width:n,height:i,l:0,t:0,r:n,b:i};var s=window.visualViewport,f=(s?s.width:window.innerWidth)/c.width,m=(s?s.height:window.innerHeight)/c.height,h=s?s.offsetLeft:0,g=s?s.offsetTop:0,v=h+(e-c.x)*f,w=g+(t-c.y)*m,p=document.elementFromPoint(v,w);if(!p)return!1;if(\"IFRAME\"===p.tagName||\"FRAME\"===p.tagName){for(var y=p;y;y=y.parentElement){var E=window.getComputedStyle(y).transform;if(E&&\"none\"!==E){var _=E.slice(7,-1).split(\",\").map(Number);if(0!==E.indexOf(\"matrix(\")||0!==_[1]||0!==_[2]||_[0]<=0||_[3]<=0)return!1}}var b=p.getBoundingClientRect(),S=b.width/p.offsetWidth,x=b.height/p.offsetHeight,N=c.x+(b.left+p.clientLeft*S-h)/f,T=c.y+(b.top+p.clientTop*x-g)/m,C=p.clientWidth*S/f,R=p.clientHeight*x/m;if(!(C>0&&R>0&&e>=N&&e<N+C&&t>=T&&t<T+R))return!1;for(var A=0;A<window.length;A++)if(window[A]===p.contentWindow)return{frame:A,bounds:{x:N,y:T,width:C,height:R,l:Math.max(c.l,N),t:Math.max(c.t,T),r:Math.min(c.r,N+C),b:Math.min(c.b,T+R)}};return!1}var F=O(p),P=F&&F.hasAttribute(\"href\"),M=P?F.getAttribute(\"href\"):null,L=[],I=!1,W=!1,k=[\"user-select\",\"-webkit-user-select\",\"-webkit-touch-callout\"];function O(e){for(;e&&\"A\"!==e.tagName;)e=e.parentElement;return e}function H(e){for(var t=1===e.nodeType?e:e.parentElement;t;t=t.parentElement){var n=window.getComputedStyle(t);if(\"none\"===n.display||\"visible\"!==n.visibility||0===Number(n.opacity))return!1}return!0}function J(e){if(!document.documentElement.contains(e.startContainer)||!H(e.startContainer))return null;for(var t=e.getClientRects(),n=0;n<t.length;n++){var i=t[n],r=Math.max(h+(c.l-c.x)*f,i.left),o=Math.min(h+(c.r-c.x)*f,i.right),a=Math.max(g+(c.t-c.y)*m,i.top),l=Math.min(g+(c.b-c.y)*m,i.bottom);if(!(o<=r||l<=a)){var d=(r+o)/2,u=(a+l)/2,s=document.elementFromPoint(d,u),v=e.startContainer.parentElement;if(s&&(s===v||s.contains(v)))return{x:d,y:u}}}return null}function U(){if(!W){W=!0;document.removeEventListener(\"selectionchange\",B);window.removeEventListener(\"pagehide\",X);P&&F.setAttribute(\"href\",M);L.forEach(function(e){k.forEach(function(t,n){e.values[n]?e.node.style.setProperty(t,e.values[n],e.priorities[n]):e.node.style.removeProperty(t)});e.hadStyle||\"\"!==e.node.getAttribute(\"style\")||e.node.removeAttribute(\"style\")});window[u]===D&&delete window[u]}}function X(){U();try{window.getSelection().removeAllRanges()}catch(e){}}function B(){if(!W){var e=!!String(window.getSelection());if(e!==I){I=e;e||U();(function(e){try{var t=JSON.stringify({secret:o,action:d,from:a,token:l,selected:e});window.via2?window.via2.postMessage(t):window.via.postMessage(o,t)}catch(e){}})(e)}}}var D={token:l,cancel:X,check:function(){if(W)return{selected:!1,text:\"\"};var e=window.getSelection(),t=String(e);return t?{selected:!0,text:t}:{selected:!1,text:p.innerText||p.textContent||\"\"}}};try{var K=function(){var e=F||p;if(!F)for(;e.parentElement&&e.parentElement!==document.body&&e.parentElement!==document.documentElement&&(\"inline\"===(s=window.getComputedStyle(e).display)||\"contents\"===s);)e=e.parentElement;if(e===document.body||e===document.documentElement)return null;var t,n,i,o=null;function a(e){var t=Math.max(e.left-v,0,v-e.right)/f,n=Math.max(e.top-w,0,w-e.bottom)/m,i=t*t+n*n;return(F?t>6*r||n>2*r:i>r*r*4)?Infinity:i}function l(e){if(/\\S/.test(String(e)))for(var t=e.getClientRects(),n=0;n<t.length;n++){var i=t[n];if(!(i.width<=0||i.height<=0)){var r=a(i),l=w>=i.top&&w<=i.bottom;r<Infinity&&(!o||l&&!o.sameLine||l===o.sameLine&&r<o.distance)&&J(e)&&(o={range:e,distance:r,sameLine:l})}}}function d(e,t){var n=e.charCodeAt(t-1),i=e.charCodeAt(t);return n>=55296&&n<=56319&&i>=56320&&i<=57343}function c(e,t){if(!(t<0||t>=e.length)){d(e.data,t)&&t--;var n=t+1;d(e.data,n)&&n++;var i=document.createRange();i.setStart(e,t);i.setEnd(e,n);l(i)}}if(document.caretPositionFromPoint){if(t=document.caretPositionFromPoint(v,w)){n=t.offsetNode;i=t.offset}}else if(document.caretRangeFromPoint&&(t=document.caretRangeFromPoint(v,w))){n=t.startContainer;i=t.startOffset}if(n&&3===n.nodeType&&e.contains(n)&&O(n.parentElement)===F){for(var u=n.parentElement;!F&&u!==e;){var s;if(\"inline\"!==(s=window.getComputedStyle(u).display)&&\"contents\"!==s)break;u=u.parentElement}if(F||u===e){c(n,i);c(n,i-1)}if(o&&0===o.distance)return o.range}function h(e,t,n){if(!(t>=n)){var i=document.createRange();i.setStart(e,t);i.setEnd(e,n);for(var r=i.getClientRects(),o=!1,c=0;c<r.length;c++)if(r[c].width>0&&r[c].height>0&&a(r[c])<Infinity){o=!0;break}if(o){var u=t+n>>1;d(e.data,u)&&u++;if(u<=t||u>=n)l(i);else{h(e,t,u);h(e,u,n)}}}}var g=document.createTreeWalker(e,NodeFilter.SHOW_ELEMENT|NodeFilter.SHOW_TEXT,{acceptNode:function(e){if(1===e.nodeType){var t=window.getComputedStyle(e);return\"SCRIPT\"===e.tagName||\"STYLE\"===e.tagName||\"TEXTAREA\"===e.tagName||\"INPUT\"===e.tagName||\"A\"===e.tagName&&e!==F||\"none\"===t.display||\"visible\"!==t.visibility||0===Number(t.opacity)||!F&&\"inline\"!==t.display&&\"contents\"!==t.display?NodeFilter.FILTER_REJECT:NodeFilter.FILTER_SKIP}return/\\S/.test(e.data)?NodeFilter.FILTER_ACCEPT:NodeFilter.FILTER_REJECT}},!1);if(H(e))for(;n=g.nextNode();)h(n,0,n.length);return o?o.range:null}();window.getSelection().removeAllRanges();P&&F.removeAttribute(\"href\");for(var V=K?K.startContainer.parentElement:p;V;V=V.parentElement){var Y={node:V,hadStyle:V.hasAttribute(\"style\"),values:[],priorities:[]};k.forEach(function(e){Y.values.push(V.style.getPropertyValue(e));Y.priorities.push(V.style.getPropertyPriority(e))});L.push(Y);k.forEach(function(e){V.style.setProperty(e,\"-webkit-touch-callout\"===e?\"default\":\"text\",\"important\")})}window[u]=D;document.addEventListener(\"selectionchange\",B);window.addEventListener(\"pagehide\",X);var j=K?J(K):null;return j?{x:c.x+(j.x-h)/f,y:c.y+(j.y-g)/m}:{x:e,y:t}}catch(e){X();return!1}})(__X__,__Y__,__WW__,__WH__,__RADIUS__,__SECRET__,__FROM__,__TOKEN__,__ACTION__,__BOUNDS__);";
    }

}
