package app.resources.ids;

/** Resource ids this code reads by name; each field points at the resource in R. */
public abstract class Animations {
    public static int enter = R.anim.enter;
    public static int exit = R.anim.exit;
    public static int popExit = R.anim.popExit;
}
