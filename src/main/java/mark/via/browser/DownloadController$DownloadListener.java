/*
 * Turns download status changes into on-screen messages and APK installs, and does so only while
 * the fragment from DownloadController.getFragment is visible. A state is acted on only when
 * DownloadStatus.isFinished accepts it. A completed APK whose package info can be read is checked
 * on an IO thread, then either installed or reported as failed. A completed APK without readable
 * info gets a message whose install action opens the file. Every other finished download gets a
 * complete or failed message whose view action runs the controller's open-downloads runnable, and
 * completed images are handed to the media scanner first.
 */
package mark.via.browser;

import android.content.Intent;

import com.valmeno.support.utils.StringUtils;
import com.valmeno.support.utils.UiUtils;

import model.DownloadInfo;
import model.DownloadStatus;

import installer.ApkInstaller;

import app.util.IntentUtils;

import listener.DownloadStateListener;

import logging.Logger;

import app.rx.android.MainThreadSchedulers;

import mark.via.download.DownloadUtils;

import app.resources.ids.ResourceIds;

import io.reactivex.rxjava3.core.Single;

import app.scheduler.AppSchedulers;

import app.lifecycle.LifecycleProvider;

/**
 * Keeps the controller only to reach its fragment and its open-downloads runnable through
 * DownloadController's static accessors.
 */
public class DownloadController$DownloadListener implements DownloadStateListener {
    public final DownloadController controller;

    public DownloadController$DownloadListener(DownloadController controller) {
        this.controller = controller;
    }

    @Override
    public void onStatusChanged(DownloadInfo downloadInfo, int previousStatus, int state) {
        // While the fragment is not visible, status changes are dropped entirely, with no message
        // and no install.
        if (DownloadController.getFragment(controller).isVisible()) {
            boolean isCompleted = DownloadStatus.isSuccessful(state);
            if (DownloadStatus.isFinished(state)) {
                // The name is shortened by abbreviateMiddle with a limit of 24 before it goes into
                // any message text.
                String fileName = StringUtils.abbreviateMiddle(downloadInfo.getFileName(), 24);
                String mimeType = downloadInfo.getMimeType();
                // Putting the constant first makes a null MIME type count as not an APK instead of
                // throwing.
                boolean isApk = "application/vnd.android.package-archive".equals(downloadInfo.getMimeType());
                if (isCompleted && isApk) {
                    // A null result sends the download to the plain message with an install action
                    // instead of the check-and-install path.
                    ApkInstaller.ApkInfo apkInfo = ApkInstaller.getApkInfo(DownloadController.getFragment(controller).requireContext(), downloadInfo);
                    if (apkInfo != null) {
                        // The check runs on the IO scheduler, its result arrives on the main
                        // thread, and the subscription is tied to the fragment's view lifecycle
                        // owner; errors go to Logger.error.
                        Single.fromCallable(() -> ApkInstaller.checkApk(DownloadController.getFragment(controller).requireContext(), downloadInfo, apkInfo))
                                .subscribeOn(AppSchedulers.io())
                                .observeOn(MainThreadSchedulers.getMainScheduler())
                                .to(LifecycleProvider.from(DownloadController.getFragment(controller).getViewLifecycleOwner()))
                                .subscribe(granted -> {
                                    // When the check fails, the failure is reported and the same
                                    // failed message used for broken downloads is shown, and no
                                    // install is attempted.
                                    if (!granted) {
                                        ApkInstaller.onCheckFailed(DownloadController.getFragment(controller).requireContext(), downloadInfo);
                                        UiUtils.showMessage(DownloadController.getFragment(controller).requireContext(),
                                                DownloadController.getFragment(controller).getString(ResourceIds.msg_download_failed, fileName));
                                        return;
                                    }
                                    ApkInstaller.install(DownloadController.getFragment(controller).getActivity(), apkInfo, downloadInfo.getFilePath());
                                }, Logger::error);
                    } else {
                        // The install action here does not call ApkInstaller; it opens the file
                        // through a generic open-file intent.
                        UiUtils.showMessageWithAction(DownloadController.getFragment(controller).requireContext(),
                                DownloadController.getFragment(controller).getString(ResourceIds.msg_download_complete, fileName),
                                DownloadController.getFragment(controller).getString(ResourceIds.action_install),
                                view -> {
                                    Intent intent = IntentUtils.createOpenFileIntent(downloadInfo);
                                    IntentUtils.startActivitySafely(DownloadController.getFragment(controller).requireContext(), intent);
                                });
                    }
                } else {
                    // Scan the file
                    if (isCompleted && mimeType != null && mimeType.startsWith("image/")) {
                        // The stored file path is converted to a Uri before the scan.
                        DownloadUtils.scanMediaFile(DownloadController.getFragment(controller).requireContext(), mark.via.download.FileIntents.parseFileUri(downloadInfo.getFilePath()));
                    }
                    // Success and failure share the same view action, which runs the controller's
                    // open-downloads runnable.
                    UiUtils.showMessageWithAction(
                            DownloadController.getFragment(controller).requireContext(),
                            isCompleted ? DownloadController.getFragment(controller).getString(ResourceIds.msg_download_complete, fileName)
                                    : DownloadController.getFragment(controller).getString(ResourceIds.msg_download_failed, fileName),
                            DownloadController.getFragment(controller).getString(ResourceIds.action_view),
                            view -> DownloadController.getOpenDownloadsRunnable(controller).run());
                }
            }
        }
    }
}
