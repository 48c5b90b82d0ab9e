/*
 * A yg4 field whose a method returns its input unchanged, with no conversion.
 */
package unnamed;

public final class PassThroughField extends yg4 {
    public PassThroughField(FlagFactory factory, String name, String defValue, boolean persistentExperiment) {
        super(factory, name, defValue, true, null);
    }

    @Override
    public final Object a(Object value) {
        return value;
    }
}
