/*
 * Builds a self-invoking JavaScript snippet that collects the current page's large images through
 * galleryScript and writes them into a new window as a standalone gallery page. buildHead supplies
 * the start of that page, the image figures follow, and a closing script tracks each image's load
 * state and loads an image viewer library on the first click. Kotlin interpolation runs when the
 * string is built, so the title and message are passed through HtmlEscaper or JsStrings.quote
 * before they are embedded.
 */
package app.bookmarks2

internal object GalleryPage {
    /**
     * The outer script inlines galleryScript, so urls is the array it returns. An empty array
     * alerts emptyMessage, and a blocked window.open ends with no output. Each URL has &, " and <
     * escaped before it goes into a src attribute. Only the first image gets high fetch priority;
     * the rest load lazily. In the written page, update marks a figure pending until its image
     * completes and failed if it completes with zero natural width. Clicks made while the viewer
     * downloads only replace requestedImage, so the viewer opens at the last clicked image once
     * both files load. An error removes both elements, so the next click retries.
     */
    fun buildGalleryPage(title: String, emptyMessage: String): String =
        """
        (function () {
            var urls = $galleryScript;
            if (!urls.length) { alert(${JsStrings.quote(emptyMessage)}); return; }
            var tab = window.open('');
            if (!tab) return;
            var data = urls.map(function (url, index) {
                return '<figure><img ' + (index === 0 ? "fetchpriority='high'" : "loading='lazy'") + ' src="' + url.replace(/&/g, '&amp;').replace(/"/g, '&quot;').replace(/</g, '&lt;') + '"/></figure>';
            }).join('');
            tab.document.write(${JsStrings.quote(buildHead(title))} + data + ${JsStrings.quote("""</main><script>
        var gallery = document.getElementById('images');
        function update(image) {
            image.parentNode.className = image.complete ? (image.naturalWidth ? '' : 'failed') : 'pending';
        }
        for (var i = 0; i < gallery.children.length; i++) {
            var image = gallery.children[i].firstElementChild;
            image.onload = image.onerror = function () { update(this); };
            update(image);
        }
        var requestedImage;
        gallery.onclick = function (event) {
            if (event.target.tagName !== 'IMG') return;
            var loading = !!requestedImage;
            requestedImage = event.target;
            if (loading) return;

            var base = 'https://fastly.jsdelivr.net/npm/viewerjs@1.15.2/dist/viewer.min.';
            var style = document.createElement('link'), script = document.createElement('script');
            style.rel = 'stylesheet';
            style.href = base + 'css';
            script.src = base + 'js';
            style.crossOrigin = script.crossOrigin = 'anonymous';
            style.integrity = 'sha384-BSBuKICRQ2XNfYlPRYkFjFP6NUWgmM8f2CtD4N71dVMc2o1OE0vyD3Aqsy7fuB4j';
            script.integrity = 'sha384-59EfRojZgdfp9RBZ6XG8oNLPZrUi/M5VSZOJRMiVzE3Nace4pbWfz8qwpCDRgl3o';
            var ready = 0;
            style.onload = script.onload = function () {
                if (++ready !== 2) return;
                gallery.onclick = null;
                var viewer = new Viewer(gallery, {toolbar:{zoomIn:true,zoomOut:true,oneToOne:true,reset:true,prev:true,next:true,rotateLeft:true}});
                viewer.view(Array.prototype.indexOf.call(gallery.children, requestedImage.parentNode));
                requestedImage = null;
            };
            style.onerror = script.onerror = function () {
                style.onload = script.onload = style.onerror = script.onerror = null;
                style.remove();
                script.remove();
                requestedImage = null;
            };
            document.head.insertBefore(style, document.head.querySelector('style'));
            document.head.appendChild(script);
        };
        </script></body></html>""")});
            tab.document.close();
            tab.focus();
        })();
    """.trimIndent()

    /**
     * Returns the document only up to the opening of main#images; the gallery's figures and
     * closing script complete it. Only the title is escaped. The viewer stylesheet is inserted
     * before this style block, so the .viewer rules here come later in the cascade than the
     * library's.
     */
    fun buildHead(title: String): String =
        """
        <!doctype html><html><head><meta charset="utf-8">
        <meta name="viewport" content="width=device-width, initial-scale=1">
        <meta name="color-scheme" content="light dark"><title>${HtmlEscaper.escapeHtml(title)}</title>
        <style>
        body{margin:0;background:#fff;color:#58606a}
        figure{margin:0;text-align:center;background:#f2f3f5}
        figure.pending,figure.failed{min-height:120px;position:relative}
        .pending:before{content:"";position:absolute;top:50%;left:50%;margin:-12px;border:2px solid currentColor;
          border-right-color:transparent;border-radius:50%;width:20px;height:20px;animation:spin 1s linear infinite}
        @keyframes spin{to{transform:rotate(360deg)}}
        @media(prefers-reduced-motion:reduce){.pending:before{animation:none}}
        #images img{display:block;max-width:100%;margin:auto}
        .failed{display:flex;align-items:center;justify-content:center}
        @media(prefers-color-scheme:dark){body{background:#111;color:#bec4cc}figure{background:#202124}}
        .viewer-backdrop{background-color:rgba(0,0,0,.9)}
        .viewer-toolbar>ul>li{width:32px;height:32px;padding:4px;box-sizing:border-box}
        </style></head><body><main id="images">
    """.trimIndent()

    // Collects the unique URLs of the page's images that are at least 100x100 px
    @JvmField
    val galleryScript = """(function () {
    var urls = [], seen = Object.create(null);
    for (var i = 0; i < document.images.length; i++) {
        var image = document.images[i], url = image.currentSrc || image.src;
        if (url && !seen[url] && image.width >= 100 && image.height >= 100) {
            seen[url] = true;
            urls.push(url);
        }
    }
    return urls;
})()"""
}
