/*
 * A thin ItemTouchHelper subclass whose attach method only forwards to attachToRecyclerView.
 */
package app.recycler;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Drag support for the app list; the real ItemTouchHelper does the work.
 */
public final class AppTouchHelper extends ItemTouchHelper {
    public AppTouchHelper(ItemTouchHelper.Callback callback) {
        super(callback);
    }

    /**
     * After this call, the helper's callback receives the drags made on this list.
     */
    public final void attach(RecyclerView recyclerView) {
        attachToRecyclerView(recyclerView);
    }
}
