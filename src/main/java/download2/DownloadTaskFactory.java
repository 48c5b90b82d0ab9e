package download2;

import e5.Components;
import e5.ComponentSet;
import model.DownloadInfo;
import h5.NoOpDownloadListener;
import net.UrlUtils;

/**
 * Picks the task type by URL scheme: file:, HTTP, then FTP. Any other URL gets an EmptyTask.
 */
public class DownloadTaskFactory implements TaskFactory {
    @Override
    public PausableTask createTask(DownloadInfo taskInfo) {
        ComponentSet components = Components.get();
        if (taskInfo.getUrl() != null && taskInfo.getUrl().startsWith("file:")) {
            return new LocalCopyTask(taskInfo, components.getTaskStore(),
                    components.getFileSinkFactory(), components.getListener());
        } else if (UrlUtils.isHttpUrl(taskInfo.getUrl())) {
            return new DownloadTask(components.getExecutorProvider(), taskInfo, components.getTaskStore(),
                    components.getFileSinkFactory(), components.getNetworkChecker(), components.getListener());
        } else if (UrlUtils.isFtpUrl(taskInfo.getUrl())) {
            return new FtpDownloadTask(taskInfo, components.getFileSinkFactory(), components.getListener());
        } else {
            return new EmptyTask();
        }
    }

    @Override
    public PausableTask createCopyTask(DownloadInfo taskInfo) {
        ComponentSet components = Components.get();
        if (taskInfo.getUrl() != null && taskInfo.getUrl().startsWith("file:")) {
            return new LocalCopyTask(taskInfo, null, components.getFileSinkFactory(),
                    new NoOpDownloadListener());
        } else if (UrlUtils.isHttpUrl(taskInfo.getUrl())) {
            return new DownloadTask(components.getExecutorProvider(), taskInfo, null,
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
