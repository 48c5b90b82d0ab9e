/*
 * Creates a ComponentRegistration pairing a new anonymous ServiceMarker instance with the
 * ServiceMarker class.
 */
package unnamed;

public abstract class TypeTokenFactory
{
    public static ComponentRegistration createTypeToken()
    {
        return ComponentRegistration.of(
            new ServiceMarker()
            {
            }, ServiceMarker.class);
    }
}
