/*
 * Holds a task's outcome as an integer code plus an optional error, with factories choosing the
 * code and isSuccess testing it.
 */
package download2;

public class DownloadResult
{
	public final int code;
	public final DownloadError error;

	public DownloadResult(int code)
	{
		this(code, null);
	}

	public DownloadResult(int code, DownloadError error)
	{
		this.code = code;
		this.error = error;
	}

	public static DownloadResult ofSuccess()
	{
		return new DownloadResult(1, null);
	}

	public static DownloadResult ofError(DownloadError error)
	{
		return new DownloadResult(2, error);
	}

	public boolean isSuccess()
	{
		// Only code 1, as set by ofSuccess, counts as success; ofError's code 2 and any other code
		// do not.
		return code == 1;
	}

	public DownloadError getError()
	{
		return error;
	}

	@Override
	public String toString()
	{
		return "DownloadResult{" + "code=" + code + ", error=" + error + '}';
	}
}
