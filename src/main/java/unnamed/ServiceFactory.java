/*
 * Abstract factory whose static create method always returns a new DefaultServiceFactory.
 */
package unnamed;

public abstract class ServiceFactory {
  public static ServiceFactory create() {
    return new DefaultServiceFactory();
  }
}
