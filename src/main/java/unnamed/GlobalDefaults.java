/*
 * Holds a shared ValueHandler, initially a DefaultValueHandler; the field is volatile, so a
 * replacement is seen across threads.
 */
package unnamed;

public abstract class GlobalDefaults
{
    public static volatile ValueHandler defaultHandler = new DefaultValueHandler();

    public static void clear()
    {
    }

    public static void setMode(int mode)
    {
    }
}
