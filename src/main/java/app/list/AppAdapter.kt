/*
 * Builds each row in code as an image above a label. Binding wires two taps. Tapping the image
 * stores the row's position and the target file name on MainActivity and launches its image
 * picker. Tapping the row opens a popup whose item ids 0 to 5 go to AppMenuListener together with
 * this adapter. The adapter only reads the list it was given.
 */
package app.list

import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.actions.AppEntry
import app.actions.AppManager
import com.caltano.flauncher.UI.MainActivity
import utils.PanelUtils

/** Rows of the app list: the app's image and label; the image picks a new one, the row opens the app menu. */
class AppAdapter(val apps: List<AppEntry>) : RecyclerView.Adapter<AppAdapter.Holder>() {
  class Holder(val row: LinearLayout, val image: ImageView, val label: TextView) : RecyclerView.ViewHolder(row)

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
    val context = parent.context
    val image = ImageView(context).apply { layoutParams = LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT) }
    val label = PanelUtils.createTextView(context)
    val row = LinearLayout(context).apply {
      orientation = LinearLayout.VERTICAL
      addView(image)
      addView(label)
    }
    return Holder(row, image, label)
  }

  override fun onBindViewHolder(holder: Holder, position: Int) {
    // Rows must live inside a MainActivity; any other host fails this cast.
    val activity = holder.row.context as MainActivity
    val app = apps[position]
    holder.image.setImageDrawable(AppManager.icon(activity, app))
    holder.label.text = app.label
    holder.image.setOnClickListener {
      // The position is read at click time, so it still matches after a drag has moved the row.
      activity.selectedIndex = holder.bindingAdapterPosition
      activity.imageFileName = AppManager.imageFileName(app)
      activity.shortcutLauncher.launch("image/*")
    }
    holder.row.setOnClickListener { view: View ->
      val popup = PopupMenu(activity, view)
      listOf("copy package name", "hide", "unhide", "app info", "reload", "store page")
        .forEachIndexed { id, title -> popup.menu.add(0, id, id, title) }
      // A new AppManager is made for each tap, and making it re-reads the stored lists into the
      // shared ones.
      popup.setOnMenuItemClickListener(AppMenuListener(activity, app, AppManager(activity), this))
      popup.show()
    }
  }

  override fun getItemCount() = apps.size

  /** Redraws one row. */
  fun refreshItem(index: Int) = notifyItemChanged(index)
}
