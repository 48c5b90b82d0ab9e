/*
 * Produces two self-invoking JavaScript sources that take their arguments from an array literal
 * placed after the function body. The upload script takes a blob from the intercept script's
 * registry or fetches the URL with a 30-second XHR. It then sends a begin message, posts the blob
 * slice by slice and ends with finish, or with abort and an error code. The intercept script wraps
 * URL.createObjectURL and revokeObjectURL, so the page's object URLs are kept in the
 * window["via-blob-test"] registry that the upload script checks first.
 */
package app.bookmarks2

object BlobScripts {

    // Args: [secret, url, id, arrayBufferMode, webkitMode]. Streams the blob to native code in chunks.
    fun uploadScript(data: String): String {
        // All messages go through u(), which in webkit mode posts an object tagged with the
        // document id and otherwise posts JSON with the secret to window.via; a false return
        // aborts. In array-buffer or webkit mode, the next slice is read only when the native side
        // sends id:chunk or id:begin. In array-buffer mode, each slice carries a 48-byte header:
        // window.via2.embedded, 36 id characters, then the offset as high and low 32-bit words.
        // For example, offset 65536 gives 0 and 65536. An empty blob goes straight to finish.
        return "(function(e){var n=e[0],t=e[1],i=e[2],o=!1,a=null,r=null,s=0,d=e[3],w=e[4],f=null;" +
            "function u(e,t){(t=t||{}).action=${BlobTransfer.ACTION};t.id=i;t.event=e;" +
            "if(w){t.document=window.__viaDocument.id;window.webkit.messageHandlers.viaBlob.postMessage(t);return!0}" +
            "return window.via.postMessage(n,JSON.stringify(t))}" +
            "function c(){o=!0;window.removeEventListener(\"pagehide\",v);w?window.__viaBlobAcks&&delete window.__viaBlobAcks[i]:f&&window.via2.removeEventListener(\"message\",f)}" +
            "function l(e){if(!o){c();a&&1===a.readyState&&a.abort();r&&r.abort();u(\"abort\",{errorCode:e})}}" +
            "function v(){l(5)}" +
            "function b(e){try{if(o)return;" +
            "if(d||w){f=function(e){if(!o)if(e.data===i+\":abort\")l(-1);else if(e.data===i+\":chunk\"||e.data===i+\":begin\")try{n()}catch(e){l(3)}};" +
            "if(w){window.__viaBlobAcks=window.__viaBlobAcks||Object.create(null);window.__viaBlobAcks[i]=f}else window.via2.addEventListener(\"message\",f)}" +
            "if(!u(\"begin\",{size:e.size,mimeType:e.type})){l(-1);return}(a=new FileReader).onerror=a.onabort=function(){l(3)};" +
            "a.onload=function(){if(!o)try{if(d){" +
            "var t=new ArrayBuffer(48+a.result.byteLength),r=new DataView(t);" +
            "r.setUint32(0,window.via2.embedded||0);" +
            "for(var f=new Uint8Array(t),c=0;c<36;c++)f[4+c]=i.charCodeAt(c);" +
            "r.setUint32(40,Math.floor(s/4294967296));" +
            "r.setUint32(44,s>>>0);" +
            "f.set(new Uint8Array(a.result),48);" +
            "window.via2.postMessage(t)}" +
            "else{var v=a.result;if(!u(\"chunk\",{offset:s,data:v.substring(v.indexOf(\",\")+1)})){l(-1);return}}" +
            "s=Math.min(e.size,s+${BlobTransfer.CHUNK_SIZE});d||w||n()" +
            "}catch(e){l(3)}};" +
            "function n(){o||(s===e.size?u(\"finish\")?c():l(-1):a[d?\"readAsArrayBuffer\":\"readAsDataURL\"](e.slice(s,Math.min(e.size,s+${BlobTransfer.CHUNK_SIZE}))))}w||n()" +
            "}catch(t){l(3)}}" +
            "window.addEventListener(\"pagehide\",v);" +
            "try{" +
            "var _=window[\"via-blob-test\"];" +
            "if(_&&_[t])b(_[t]);" +
            "else{(r=new XMLHttpRequest).open(\"GET\",t,!0);" +
            "r.responseType=\"blob\";r.timeout=3e4;" +
            "r.onload=function(){200===r.status&&r.response?b(r.response):l(2)};" +
            "r.onerror=r.onabort=function(){l(2)};" +
            "r.ontimeout=function(){l(4)};" +
            "r.send()}" +
            "}catch(e){l(2)}" +
            "})(${data});"
    }

    // Args: [secret, webkitMode]. Tracks object URLs created by the page so they can be downloaded later.
    fun interceptScript(data: String): String {
        // When the registry already exists, only its bind() runs, so a second injection does not
        // wrap the URL functions again. Every created URL is stored and registered unless it was
        // made from a MediaSource. A revoked URL stays readable for 6e4 ms before it is deleted
        // and reported as removed. In webkit mode, download clicks on blob: or data: anchors
        // become download events, and click() is redirected only for detached anchors. bind()
        // registers every stored URL again when documentElement changes, and pageshow does the
        // same after a back-forward restore.
        return "(function(e){\"use strict\";" +
            "const t=\"via-blob-test\";" +
            "if(window[t]){window[t].bind();return}" +
            "const n=window[t]=Object.create(null);" +
            "function o(t,n){" +
            "e[1]?i({event:\"register\",url:t,remove:!!n})" +
            ":window.via2&&window.via2.postMessage(JSON.stringify(" +
            "{secret:e[0],action:112,url:t,remove:!!n}))}" +
            "function i(e){if(window.__viaDocument){" +
            "e.document=window.__viaDocument.id;" +
            "window.webkit.messageHandlers.viaBlob.postMessage(e)}}" +
            "if(e[1]){" +
            "const e=HTMLAnchorElement.prototype.click;" +
            "HTMLAnchorElement.prototype.click=function(){" +
            "if(document.documentElement.contains(this)||!this.hasAttribute(\"download\")||" +
            "\"blob:\"!==this.protocol&&\"data:\"!==this.protocol)return e.call(this);" +
            "i({event:\"download\",url:this.href,name:this.download})};" +
            "document.addEventListener(\"click\",function(e){" +
            "for(var t=e.target;t&&\"A\"!==t.tagName;)t=t.parentElement;" +
            "if(t&&t.hasAttribute(\"download\")&&(\"blob:\"===t.protocol||\"data:\"===t.protocol)){" +
            "e.preventDefault();i({event:\"download\",url:t.href,name:t.download})}" +
            "},!0)}" +
            "const c=URL.createObjectURL;" +
            "URL.createObjectURL=function(e){" +
            "const t=c.call(URL,e);" +
            "if(\"undefined\"==typeof MediaSource||!(e instanceof MediaSource))" +
            "{n[t]=e;o(t,!1)}return t};" +
            "const d=URL.revokeObjectURL;" +
            "URL.revokeObjectURL=function(e){" +
            "d.call(URL,e);" +
            "n[e]&&setTimeout(function(){delete n[e];o(e,!0)},6e4)};" +
            "var r;" +
            "function a(e){" +
            "e.persisted&&Object.keys(n).forEach(function(e){o(e,!1)})}" +
            "function s(){" +
            "if(r!==document.documentElement){" +
            "r=document.documentElement;" +
            "window.removeEventListener(\"pageshow\",a);" +
            "if(window.__VIA_UNLOAD){" +
            "window.removeEventListener(\"pagehide\",window.__VIA_UNLOAD);" +
            "window.addEventListener(\"pagehide\",window.__VIA_UNLOAD)}" +
            "window.addEventListener(\"pageshow\",a);" +
            "Object.keys(n).forEach(function(e){o(e,!1)})}}" +
            "Object.defineProperty(n,\"bind\",{value:s});" +
            "s()})(${data});"
    }
}
