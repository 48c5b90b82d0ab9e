/*
 * Builds a new LeadingLineSpan from the state's theme on each call and ignores the component
 * argument.
 */
package unnamed;

public class ComponentFactory implements Component {
  public Object create(StateEvent state, ScopedStore component) {
    return new LeadingLineSpan(state.getTheme());
  }
}
