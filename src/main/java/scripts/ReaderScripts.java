package scripts;

import app.bookmarks2.WebViewBridge;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * The reader mode's page scripts (ReadModeController) and the text the read-aloud service reads
 * (PageTextCollector). The reader keeps the page: it hides the body's children and shows the
 * article (the element holding the most paragraph text) with the page title in a
 * ".via-reader-body" block; leaving it removes the block and shows the page again. A page in reader
 * mode is marked in its session storage, so a reload enters it again.
 */
public final class ReaderScripts {
    public static final ReaderScripts INSTANCE = new ReaderScripts();

    /**
     * Paragraph text under each element, the article being the element with the most (at least
     * 200 characters), as function a() in the page.
     */
    public static final String FIND_ARTICLE = "function a(){var b=null,m=0,s=new Map();"
            + "document.querySelectorAll('p,pre,blockquote').forEach(function(p){var e=p.parentElement,"
            + "l=(p.textContent||'').trim().length;if(!e||e.closest('.via-reader-body'))return;"
            + "var v=(s.get(e)||0)+l;s.set(e,v);if(v>m){m=v;b=e}});return m>=200?b:null}";

    /** 0 entered, 1 the page is still loading, 3 already in reader mode, 4 no article found. */
    public static final String ENTER = "(function(){" + FIND_ARTICLE
            + "if(document.querySelector('.via-reader-body'))return 3;"
            + "if(document.readyState==='loading'||!document.body)return 1;"
            + "var e=a();if(!e)return 4;"
            + "var r=document.createElement('div');r.className='via-reader-body';"
            + "var h=document.createElement('h1');h.textContent=document.title;r.appendChild(h);"
            + "r.appendChild(e.cloneNode(true));"
            + "Array.prototype.forEach.call(document.body.children,function(c){c.setAttribute('data-via-display',c.style.display);c.style.display='none'});"
            + "document.body.appendChild(r);window.scrollTo(0,0);"
            + "try{sessionStorage.setItem('via-reader','1')}catch(x){}return 0})()";

    /** 0 left, 2 the page was not in reader mode. */
    public static final String EXIT = "(function(){var r=document.querySelector('.via-reader-body');"
            + "try{sessionStorage.removeItem('via-reader')}catch(x){}if(!r)return 2;r.remove();"
            + "var s=document.getElementById('via-reader-style');if(s)s.remove();"
            + "document.querySelectorAll('[data-via-display]').forEach(function(c){"
            + "c.style.display=c.getAttribute('data-via-display');c.removeAttribute('data-via-display')});return 0})()";

    /** 3 in reader mode, 5 it was before the page loaded again, 1 an article is there, else 0. */
    public static final String QUERY = "(function(){" + FIND_ARTICLE
            + "if(document.querySelector('.via-reader-body'))return 3;"
            + "try{if(sessionStorage.getItem('via-reader')==='1')return 5}catch(x){}return a()?1:0})()";

    public static Integer toInt(String result) {
        try {
            return result == null ? null : Integer.valueOf(result.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public void enterReader(WebViewBridge runner, Function1<Object, Object> callback) {
        runner.evaluateJavaScript(ENTER, (result, error) -> {
            callback.invoke(toInt(result));
            return Unit.INSTANCE;
        });
    }

    public void exitReader(WebViewBridge runner, Function1<Object, Object> callback) {
        runner.evaluateJavaScript(EXIT, (result, error) -> {
            callback.invoke(toInt(result));
            return Unit.INSTANCE;
        });
    }

    public void queryReaderState(WebViewBridge runner, Function1<Object, Object> callback) {
        runner.evaluateJavaScript(QUERY, (result, error) -> {
            callback.invoke(toInt(result));
            return Unit.INSTANCE;
        });
    }

    /**
     * Whether the app's scripts can run on the page (JavaScript on and a document there).
     */
    public void checkReaderAvailable(WebViewBridge runner, Function1<Object, Object> callback) {
        if (!runner.isJavaScriptEnabled()) {
            callback.invoke(Boolean.FALSE);
            return;
        }
        runner.evaluateJavaScript("!!document.body", (result, error) -> {
            callback.invoke("true".equals(result));
            return Unit.INSTANCE;
        });
    }

    /**
     * The reader's background colour and font size (px), then the user's own style sheet.
     */
    public void applyReaderStyle(WebViewBridge runner, int backgroundColor, int fontSize, String style) {
        String css = String.format(java.util.Locale.ROOT,
                "body{background:#%06x!important}.via-reader-body{background:#%06x;font-size:%dpx;line-height:1.6;"
                        + "padding:16px;max-width:48em;margin:0 auto}.via-reader-body img{max-width:100%%;height:auto}",
                backgroundColor & 0xFFFFFF, backgroundColor & 0xFFFFFF, fontSize) + (style == null ? "" : style);
        runner.evaluateJavaScript("(function(){var s=document.getElementById('via-reader-style');"
                + "if(!s){s=document.createElement('style');s.id='via-reader-style';document.head.appendChild(s)}"
                + "s.textContent=" + org.json.JSONObject.quote(css) + "})()", null);
    }

    /**
     * An expression statement that leaves the page's text, one string a paragraph, heading or
     * list item, as a JSON array string; from the reader's block when the page shows one and
     * preferReader is set.
     */
    public String buildTextExtractor(boolean preferReader) {
        return "(function(){var r=" + (preferReader ? "document.querySelector('.via-reader-body')||" : "")
                + "document.body,t=[];if(r)r.querySelectorAll('h1,h2,h3,h4,h5,h6,p,li,pre,blockquote').forEach(function(e){"
                + "if(e.offsetParent===null&&!e.closest('.via-reader-body'))return;"
                + "var s=(e.innerText||e.textContent||'').trim();if(s)t.push(s)});return JSON.stringify(t)})();";
    }
}
