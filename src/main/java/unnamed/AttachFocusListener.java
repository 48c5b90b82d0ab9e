/*
 * Waits for a RecyclerView child to appear, moves accessibility focus to it once, then detaches
 * itself. It holds only a weak reference, so the listener keeps no strong reference to the list.
 * ViewUtils.focusItemAt creates it when the target item has no bound view yet.
 */
package unnamed;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;
import com.valmeno.support.utils.ViewUtils;

/**
 * A one-shot child attach listener that focuses on the item
 * at a specific position (or the only child) once it's attached.
 * <p>
 * Unregisters itself after focusing.
 */
public class AttachFocusListener implements RecyclerView.OnChildAttachStateChangeListener {
   // WeakReference to avoid memory leaks
   public final WeakReference<RecyclerView> recyclerRef;
   /**
    * The target position. A child is also accepted when it is the only one attached, so a
    * single-item list focuses that item even when a different position was requested.
    */
   public final int position;

   /**
    * @param recyclerRef Weak reference to the target RecyclerView
    * @param position    Target item position to focus
    */
   public AttachFocusListener(WeakReference<RecyclerView> recyclerRef, int position) {
      this.recyclerRef = recyclerRef;
      this.position = position;
   }

   @Override
   public void onChildViewDetachedFromWindow(View view) {
   }

   /**
    * Called for a child view of the RecyclerView.
    * Acts once (when the target child is found and focused),
    * then unregisters itself to prevent further calls.
    *
    * @param view The child view
    */
   @Override
   public void onChildViewAttachedToWindow(View view) {
      // Safely retrieve the RecyclerView; if it's gone, abort
      RecyclerView recyclerView = recyclerRef.get();
      if (recyclerView == null) return;

      // Determine the position of the child's view holder
      int attachedPosition = recyclerView.getChildViewHolder(view).getAdapterPosition();

      // If this isn't the position we're interested in,
      // and it's not the only child currently attached, ignore
      if (attachedPosition != position && recyclerView.getChildCount() != 1) return;

      // Once we've got the target view, remove this listener
      recyclerView.removeOnChildAttachStateChangeListener(this);

      // Request accessibility focus
      ViewUtils.focusForAccessibility(view);
   }
}
