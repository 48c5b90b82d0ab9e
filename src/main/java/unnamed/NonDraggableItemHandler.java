/*
 * A gesture handler whose isDraggable always returns false, so its items can never be dragged.
 */
package unnamed;

public final class NonDraggableItemHandler extends BaseGestureHandler {
  public NonDraggableItemHandler(AppContext appContext) {
    super(appContext);
  }

  @Override
  public final boolean isDraggable() {
    return false;
  }
}
