/*
 * Holds the arguments of one client query and runs it later on whichever thread executes it. The
 * call passes reference, a null, nameArg, valueArg and enabled to query.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Runs a deferred query on the owner's client with the stored arguments.
 */
public final class DeferredCallTask implements Runnable {

  public final EventManager owner;
  public final AtomicReference reference;
  public final String nameArg;
  public final String valueArg;
  public final boolean enabled;

  // The first string argument is not used.
  public DeferredCallTask(EventManager owner,
      AtomicReference reference,
      String ignoredArg, String nameArg, String valueArg, boolean enabled) {
    this.owner = owner;
    this.reference = reference;
    this.nameArg = nameArg;
    this.valueArg = valueArg;
    this.enabled = enabled;
  }

  public final void run() {
    // The client is looked up from owner.host when run() is called, not when the task is built.
    owner.host.getClient().query(reference, null, nameArg, valueArg, enabled);
  }
}
