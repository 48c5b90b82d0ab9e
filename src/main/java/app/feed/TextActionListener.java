/*
 * Receives a chosen selection action with its source view, the selected text and the bound item;
 * both text binders call it from dispatchAction.
 */
package app.feed;

import android.view.View;

public interface TextActionListener {
    void onTextAction(View v, SelectionActionCallback.ActionItem item, CharSequence txt, TextItem o);
}
