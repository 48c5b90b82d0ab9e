package download2;

import logging.Log2;

/**
 * A task that does nothing and succeeds at once.
 */
public class EmptyTask implements PausableTask
{
	public static final String TAG = "k";

	/**
	 * Pausing has no effect; call() succeeds anyway.
	 */
	@Override
	public void pause()
	{
		Log2.log(TAG, "The empty task can not be paused");
	}

	@Override
	public DownloadResult call()
	{
		return DownloadResult.ofSuccess();
	}
}
