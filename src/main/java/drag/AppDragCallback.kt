/*
 * Lets a list row be dragged in any of the four directions, with swiping turned off.
 */
package drag

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import app.actions.AppManager
import app.list.AppAdapter

/** Dragging a row of the app list moves its app and stores the new order. */
class AppDragCallback(val adapter: AppAdapter, val manager: AppManager) : ItemTouchHelper.SimpleCallback(
  ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT, 0
) {
  override fun onMove(
    recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder
  ): Boolean {
    val from = viewHolder.bindingAdapterPosition
    val to = target.bindingAdapterPosition
    // Moves the entry with removeAt followed by add at the target. For example, from 0 to 2 in [a,
    // b, c] gives [b, c, a].
    AppManager.apps.add(to, AppManager.apps.removeAt(from))
    adapter.notifyItemMoved(from, to)
    // Both files are written on every step of a drag, not only when the row is dropped.
    manager.refresh()
    return true
  }

  override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}
}
