/*
 * Puts the two configuration screens in a popup on the status line and shows the chosen one as a
 * fragment.
 */
package listeners

import android.view.View
import android.widget.PopupMenu
import android.widget.TextView
import app.list.AppListFragment
import com.caltano.flauncher.UI.MainActivity
import panel.PanelConfigFragment

/** A long press on the status line offers the two config screens. */
class StatusLongClickListener(val txtStatus: TextView, val activity: MainActivity) : View.OnLongClickListener {
  override fun onLongClick(view: View?): Boolean {
    // The popup is anchored to the status text, not to the view that was pressed.
    val popup = PopupMenu(activity, txtStatus)
    popup.menu.add(0, 0, 0, "Panel config")
    popup.menu.add(0, 1, 1, "App list config")
    // Id 0 opens the panel config; any other id opens the app list config.
    popup.setOnMenuItemClickListener { item ->
      activity.showFragment(if (item.itemId == 0) PanelConfigFragment() else AppListFragment())
      true
    }
    popup.show()
    // Returning true consumes the long press.
    return true
  }
}
