/*
 * When executed, makes sure the upload controller is initialized, logs a verbose message and
 * starts an upload through its uploader.
 */
package unnamed;

public final class DelayedUploadTask extends CallbackBase {

    public final UploadController service;

    public DelayedUploadTask(UploadController service, CallbackHandle handle) {
        super(handle);
        this.service = service;
    }

    @Override
    public final void execute() {
        final UploadController service = this.service;
        service.ensureInitialized();
        service.host.getLogger().verbose().log("Starting upload from DelayedRunnable");
        service.uploader.startUpload();
    }
}
