/*
 * Runnable that sends the current screen to the measurement service. If there is no service, it
 * logs an error and stops. A null screen sends 0 and null names; otherwise it sends the entry's
 * size, name and path with the app's package name. onScreenSent is called only after a send that
 * succeeded, and a RemoteException is logged instead.
 */
package unnamed;

import android.os.RemoteException;

public final class ScreenNameReporter implements Runnable {
    public final FileEntry screen;
    public final MeasurementImpl owner;

    public ScreenNameReporter(MeasurementImpl owner, FileEntry screen) {
        this.owner = owner;
        this.screen = screen;
    }

    @Override
    public final void run() {
        AppMeasurementService svc = MeasurementImpl.getService(this.owner);
        if (svc == null) {
            this.owner.app.getLogger().error().log("Failed to send current screen to service");
            return;
        }

        try {
            if (this.screen == null) {
                svc.setCurrentScreen(0L, (String)null, (String)null, this.owner.app.getContext().getPackageName());
            } else {
                svc.setCurrentScreen(screen.size, screen.name, screen.path, this.owner.app.getContext().getPackageName());
            }

            MeasurementImpl.onScreenSent(this.owner);
        } catch (RemoteException e) {
            this.owner.app.getLogger().error().log("Failed to send current screen to the service", e);
        }

    }
}
