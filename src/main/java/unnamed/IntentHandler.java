/*
 * Contract for code that reacts to an Intent delivered with a Context.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

public interface IntentHandler {

    public void handleIntent(Context context, Intent intent);

}
