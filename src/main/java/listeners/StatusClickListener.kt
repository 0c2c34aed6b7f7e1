/*
 * Builds a bottom SheetDialog holding a horizontally scrolling row of app icons, one for each
 * stored app that is not in hidden. Each icon carries its label as a content description and an
 * ActionClickListener that is tied to the sheet.
 */
package listeners

import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.actions.ActionClickListener
import app.actions.AppManager
import app.sheet.SheetDialog
import com.caltano.flauncher.UI.MainActivity

/** A tap on the status line opens the app sheet with every app that is not hidden. */
class StatusClickListener(val txtStatus: TextView, val activity: MainActivity) : View.OnClickListener {
  override fun onClick(view: View?) {
    // A new AppManager reads the stored lists into AppManager.apps and hidden.
    AppManager(activity)
    val sheet = SheetDialog(activity)
    val row = LinearLayout(activity)
    for (app in AppManager.apps) {
      // Membership uses AppEntry equality, so an app is skipped only when an equal entry sits in
      // hidden.
      if (app in AppManager.hidden) continue
      row.addView(ImageView(activity).apply {
        layoutParams = LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
        contentDescription = app.label
        setImageDrawable(AppManager.icon(activity, app))
        setOnClickListener(ActionClickListener(sheet, this, app, 0))
      })
    }
    // The scroll view wraps the row so that a row wider than the screen can scroll sideways.
    sheet.setContentView(HorizontalScrollView(activity).apply { addView(row) })
    sheet.show()
  }
}
