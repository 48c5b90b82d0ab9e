/*
 * Holds a self-invoking JavaScript snippet, kept as one Java string, that is meant to be evaluated
 * in a page.
 */
package app.bookmarks2;

public final class DragFixScript {
    public static final DragFixScript INSTANCE = new DragFixScript();

    // 阻止非 draggable 元素上 dragstart 事件的默认行为
    public final String getScript() {
        // The flag set on document means a repeated injection installs only one listener. The
        // listener runs in the capture phase and lets the drag proceed when the target or any
        // ancestor below document has draggable="true".
        return "(function(){if(!document.__via_disable_dnd){document.__via_disable_dnd=!0;document.addEventListener(\"dragstart\",function(t){let e=t.target;for(;e&&e!==document;){if(e.getAttribute&&\"true\"===e.getAttribute(\"draggable\"))return;e=e.parentNode}t.preventDefault()},!0)}})();";
    }
}
