package download2;

import java.util.concurrent.Callable;

/**
 * A download task that can be asked to pause.
 */
public interface PausableTask extends Callable<DownloadResult>
{
	/**
	 * The queue treats this as a request and learns the task stopped only when call() returns.
	 */
	void pause();
}
