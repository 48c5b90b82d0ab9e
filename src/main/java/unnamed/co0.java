/*
 * Declares three boolean checks, a, b and c, each taking one Disposable item.
 */
package unnamed;

public interface co0
{
	boolean a(final io.reactivex.rxjava3.disposables.Disposable item);
	boolean b(final io.reactivex.rxjava3.disposables.Disposable item);
	boolean c(final io.reactivex.rxjava3.disposables.Disposable item);
}
