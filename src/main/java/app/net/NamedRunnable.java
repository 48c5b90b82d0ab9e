/*
 * Runs execute() with the current thread renamed to a name formatted once in the constructor, and
 * restores the previous name afterwards, even if execute throws.
 */
package app.net;

public abstract class NamedRunnable implements Runnable
{
	public final String name;

	public NamedRunnable(String format, Object... args)
	{
		name = Strings.format(format, args);
	}

	public abstract void execute();

	@Override
	public final void run()
	{
		String oldName = Thread.currentThread().getName();
		Thread.currentThread().setName(name);
		try 
		{
			execute();
		} 
		finally 
		{
			Thread.currentThread().setName(oldName);
		}
	}
}
