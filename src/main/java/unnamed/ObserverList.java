/*
 * Collects every event it receives, in arrival order, in a public list that getEvents returns
 * directly.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class ObserverList implements EventSink {
  public List events = new ArrayList<>();

  @Override
  public void onEvent(Event event) {
    events.add(event);
  }

  public List getEvents() {
    return events;
  }
}
