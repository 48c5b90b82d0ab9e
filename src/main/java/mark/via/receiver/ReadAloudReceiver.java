/*
 * Relays any broadcast whose action starts with the read-aloud receiver prefix to
 * ReadAloudService. The action and the string "id" extra are kept, and the id may be null.
 */
package mark.via.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import mark.via.service.ReadAloudService;

import androidx.core.content.ContextCompat;

import logging.Logger;

public class ReadAloudReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if (action == null || !action.startsWith("mark.via.gp.receiver.ReadAloudReceiver")) {
            return;
        }
        Logger.info("receive action: %s", action);

        Intent intentService = new Intent(context.getApplicationContext(), ReadAloudService.class);
        intentService.setAction(action);
        intentService.putExtra("id", intent.getStringExtra("id"));
        // The service is started in the foreground, so it must call startForeground soon; its
        // onCreate does this through attachTrack.
        ContextCompat.startForegroundService(context, intentService);
    }

}
