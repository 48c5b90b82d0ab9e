package helper;

import org.json.JSONObject;

/**
 * The page script that fills a saved login into the page (PassFillTask): the password field of the
 * form the page reported (its data-via-form number; any form for 0) and the text field before it
 * get the values, with the input and change events a page listens to. It answers 1 when it filled
 * a field, 0 when the page has no such form.
 */
public final class ScriptBuilder {
    public static final ScriptBuilder INSTANCE = new ScriptBuilder();

    public String buildFillScript(String username, String password, long formId) {
        return "(function(u,p,f){var s=f>0?'form[data-via-form=\"'+f+'\"] input[type=password]':'input[type=password]';"
                + "var w=document.querySelector(s);if(!w)return 0;"
                + "function v(e,x){e.focus();e.value=x;e.dispatchEvent(new Event('input',{bubbles:true}));"
                + "e.dispatchEvent(new Event('change',{bubbles:true}))}"
                + "var a=Array.prototype.slice.call((w.form||document).querySelectorAll("
                + "'input[type=text],input[type=email],input[type=tel],input:not([type])'));"
                + "var n=null;a.forEach(function(e){if(e.compareDocumentPosition(w)&Node.DOCUMENT_POSITION_FOLLOWING)n=e});"
                + "if(n&&u)v(n,u);v(w,p);return 1})(" + JSONObject.quote(username) + "," + JSONObject.quote(password) + ","
                + formId + ")";
    }
}
