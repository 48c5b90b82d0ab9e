/*
 * Builds pausable workers for queued downloads and for copies.
 */
package download2;

import model.DownloadInfo;

public interface TaskFactory
{
	PausableTask createTask(DownloadInfo info);
	PausableTask createCopyTask(DownloadInfo info);
}
