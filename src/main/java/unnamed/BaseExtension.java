/*
 * Abstract class that adds nothing to AbstractExtension; subclasses inherit everything from it.
 */
package unnamed;

public abstract class BaseExtension extends AbstractExtension {}
