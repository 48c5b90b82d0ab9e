package unnamed;

/**
 * Extends TaskBase with no added or overridden members.
 */
public class BaseTaskHolder extends TaskBase {

}
