/*
 * Component whose create wraps the event's current state in a new ValueWrapper.
 */
package unnamed;

public class ValueFactory implements Component {

    @Override
    public Object create(StateEvent stateEvent, ScopedStore slotTable) {
        return new ValueWrapper(stateEvent.getState());
    }
}
