/*
 * Chooses the task implementation from the URL, checked in order: a file: prefix, then HTTP, then
 * FTP, with EmptyTask for anything else. Shared collaborators come from the DownloadConfig
 * singleton.
 */
package download2;

import config.DownloadConfig;
import model.DownloadInfo;
import listener.NoOpDownloadListener;
import net.UrlUtils;

public class DownloadTaskFactory implements TaskFactory {
    @Override
    public PausableTask createTask(DownloadInfo taskInfo) {
        DownloadConfig components = DownloadConfig.getInstance();
        if (taskInfo.getUrl() != null && taskInfo.getUrl().startsWith("file:")) {
            return new LocalCopyTask(taskInfo, components.getTaskStore(),
                    components.getFileSinkFactory(), components.getDownloadListener());
        } else if (UrlUtils.isHttpUrl(taskInfo.getUrl())) {
            // Regular HTTP tasks use the dispatcher as executor provider and keep their chunks in
            // the task store.
            return new DownloadTask(components.getDispatcher(), taskInfo, components.getTaskStore(),
                    components.getFileSinkFactory(), components.getNetworkChecker(), components.getDownloadListener());
        } else if (UrlUtils.isFtpUrl(taskInfo.getUrl())) {
            return new FtpDownloadTask(taskInfo, components.getFileSinkFactory(), components.getDownloadListener());
        } else {
            return new EmptyTask();
        }
    }

    /**
     * The copy variant passes no task store and a no-op listener, and builds the HTTP task in
     * sequential mode. Sequential mode keeps chunks in memory and never calls the store, so the
     * null store is not used on that path.
     */
    @Override
    public PausableTask createCopyTask(DownloadInfo taskInfo) {
        DownloadConfig components = DownloadConfig.getInstance();
        if (taskInfo.getUrl() != null && taskInfo.getUrl().startsWith("file:")) {
            return new LocalCopyTask(taskInfo, null, components.getFileSinkFactory(),
                    new NoOpDownloadListener());
        } else if (UrlUtils.isHttpUrl(taskInfo.getUrl())) {
            return new DownloadTask(components.getDispatcher(), taskInfo, null,
                    components.getFileSinkFactory(), components.getNetworkChecker(),
                    new NoOpDownloadListener(), true);
        } else if (UrlUtils.isFtpUrl(taskInfo.getUrl())) {
            return new FtpDownloadTask(taskInfo, components.getFileSinkFactory(),
                    new NoOpDownloadListener());
        } else {
            return new EmptyTask();
        }
    }
}
