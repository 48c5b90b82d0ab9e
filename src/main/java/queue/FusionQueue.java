package queue;

/**
 * A SimpleQueue that also negotiates a fusion mode through requestFusion.
 */
public abstract interface FusionQueue extends SimpleQueue {
   public abstract int requestFusion(int mode);
}
