/*
 * Acts on popup menu picks for one app entry by item id: copying its package name, adding it
 * through AppManager, unhiding it, opening its info page, reloading the list, or opening its
 * market page. Ids 0 to 5 return true; any other id returns false, leaving the click unhandled.
 */
package app.list

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.MenuItem
import android.widget.PopupMenu
import android.widget.Toast
import app.actions.AppEntry
import app.actions.AppManager
import utils.PanelUtils

class AppMenuListener(
    val context: Context,
    val app: AppEntry,
    val appManager: AppManager,
    val owner: AppAdapter,
): PopupMenu.OnMenuItemClickListener {
  override fun onMenuItemClick(item: MenuItem): Boolean {
    when (item.itemId) {
    0 -> {
      val cm = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
      cm.setPrimaryClip(ClipData.newPlainText("text", app.packageName))
      Toast.makeText(context, "copied '${app.packageName}'", Toast.LENGTH_SHORT).show()
    }
    1 -> {
      appManager.add(app)
    }
    2 -> {
      // remove returns true only when the entry was in the hidden collection, and only then is the
      // manager refreshed.
      if (AppManager.hidden.remove(app)) {
        Toast.makeText(appManager.context, "removed '${app.label}'", Toast.LENGTH_SHORT).show()
        appManager.refresh()
      } else {
        Toast.makeText(appManager.context, "no need remove!", Toast.LENGTH_SHORT).show()
      }
    }
    3 -> PanelUtils.openAppInfo(context, app.packageName)
    4 -> {
      appManager.reload()
      // Tells the owning adapter to redraw all rows once the reload has run.
      owner.notifyDataSetChanged()
    }
    5 -> PanelUtils.startActivitySafely(context, Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=${app.packageName}")))
    else -> return false
  }
  return true
 }
}
