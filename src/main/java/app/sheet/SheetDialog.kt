/*
 * Makes a dialog window that sits at the bottom of the screen, spans the full width and is as tall
 * as its content.
 */
package app.sheet

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT

/** A dialog that shows its content along the bottom of the screen. */
class SheetDialog(context: Context) : Dialog(context) {
  init {
    window?.setGravity(Gravity.BOTTOM)
  }

  override fun onStart() {
    super.onStart()
    // This runs on every start, after super, so the size applies each time the dialog shows.
    window?.setLayout(MATCH_PARENT, WRAP_CONTENT)
  }
}
