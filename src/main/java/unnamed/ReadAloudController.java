/*
 * Sends read-aloud commands to ReadAloudService by starting it with an Intent whose action names
 * the command (play, pause or stop), passing an optional "id" extra and, for positioned playback,
 * an "index" extra. Every call goes through ServiceStarter.startService, so the controller keeps
 * no state of its own.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import mark.via.service.ReadAloudService;

public abstract class ReadAloudController {
    /**
     * A null id sends a pause without an "id" extra, leaving the service to decide what to pause.
     */
    public static void pauseReadAloud(Context context, String str) {
        Intent intent = new Intent(context, ReadAloudService.class);
        intent.setAction("mark.via.gp.receiver.ReadAloudReceiver.PAUSE");
        if (str != null) {
            intent.putExtra("id", str);
        }
        ServiceStarter.startService(context, intent);
    }

    public static void playReadAloud(Context context, String str) {
        // A null or empty id returns without starting the service, so play always carries an id.
        if (str == null || str.isEmpty()) {
            return;
        }
        Intent intent = new Intent(context, ReadAloudService.class);
        intent.setAction("mark.via.gp.receiver.ReadAloudReceiver.PLAY");
        intent.putExtra("id", str);
        ServiceStarter.startService(context, intent);
    }

    public static void playReadAloudAt(Context context, String str, int i) {
        if (str == null || str.isEmpty()) {
            return;
        }
        Intent intent = new Intent(context, ReadAloudService.class);
        intent.setAction("mark.via.gp.receiver.ReadAloudReceiver.PLAY");
        intent.putExtra("id", str);
        // The "index" extra is the only difference from playReadAloud and is passed unchecked, so
        // negative values reach the service as given.
        intent.putExtra("index", i);
        ServiceStarter.startService(context, intent);
    }

    public static void stopReadAloud(Context context) {
        Intent intent = new Intent(context, ReadAloudService.class);
        intent.setAction("mark.via.gp.receiver.ReadAloudReceiver.STOP");
        ServiceStarter.startService(context, intent);
    }
}
