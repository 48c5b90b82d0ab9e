/*
 * Carries a boolean so it can be applied later, on whatever runs this Runnable, to the target
 * FlagController.getTarget returns.
 */
package unnamed;

public final class FlagUpdateRunnable implements Runnable {
    public final FlagController owner;
    public final boolean value;

    public FlagUpdateRunnable(FlagController controller, boolean value) {
        this.owner = controller;
        this.value = value;
    }

    @Override
    public final void run() {
        FlagController.getTarget(this.owner).applyFlag(this.value);
    }
}
