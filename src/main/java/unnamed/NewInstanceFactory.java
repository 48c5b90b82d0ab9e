/*
 * Both the key and the extras passed to create are ignored.
 */
package unnamed;

/**
 * Creates a new instance on every call.
 */
public class NewInstanceFactory implements Component {

    @Override
    public Object create(StateEvent key, ComponentExtras extras) {
        return new ComponentInstance();
    }
}
