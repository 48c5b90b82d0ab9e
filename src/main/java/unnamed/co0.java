/*
 * Declares three boolean checks, a, b and c, each taking one ao0 item.
 */
package unnamed;

public interface co0
{
	boolean a(final ao0 item);
	boolean b(final ao0 item);
	boolean c(final ao0 item);
}
