/*
 * Runnable that, when run, posts a new AppBackgroundTask built from itself to the scheduler of the
 * owner's service host.
 */
package unnamed;

public final class PostRunnable implements Runnable {
  public final PostOwner owner;
  public final long startMillis;
  public final long endMillis;

  public PostRunnable(
    PostOwner postOwner, 
    long startMillis,
    long endMillis) {
      this.owner = postOwner;
      this.startMillis = startMillis;
      this.endMillis = endMillis;
  }

  @Override
  public final void run() {
    // The task receives this whole object, so it can read owner, startMillis and endMillis; the
    // work itself happens when the scheduler runs that task.
    this.owner
      .service.host.getScheduler()
      .post(new AppBackgroundTask(this));
  }
}
