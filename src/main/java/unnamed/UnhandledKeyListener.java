/*
 * Implements the platform's unhandled-key listener. The constructor takes a callback, and key
 * events arrive through the override below.
 */
package unnamed;

import android.view.KeyEvent;
import android.view.View;

public final class UnhandledKeyListener implements
    View.OnUnhandledKeyEventListener {

	public UnhandledKeyListener(ViewHelper.UnhandledKeyEventCallback listener) {
		
	}

	@Override
    public final boolean onUnhandledKeyEvent(View view, KeyEvent keyEvent) {
      throw null;
    }
  }
