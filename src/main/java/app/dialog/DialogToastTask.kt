/*
 * Turns a command's result into UI on the main thread, where dialogs and toasts can be shown. It
 * picks a search dialog or one of two toasts from kind, using text as the URL template, the timer
 * name or the error name.
 */
package app.dialog

import android.app.AlertDialog
import android.content.Intent
import android.widget.EditText
import android.widget.Toast
import androidx.core.net.toUri
import device.DeviceState
import utils.PanelUtils
import java.net.URLEncoder

/**
 * Run on the main looper. Kind 0 asks for search words and opens the query URL in text with %s
 * replaced by them; kind 1 toasts that the timer text was dismissed; kind 2 toasts an error name.
 */
class DialogToastTask(val kind: Int, val deviceState: DeviceState, val text: String) : Runnable {
  override fun run() {
    val context = deviceState.context
    when (kind) {
      0 -> {
        // The field is built once for each run, and its text is read only when OK is pressed.
        val words = EditText(context)
        AlertDialog.Builder(context)
          .setTitle("search")
          .setView(words)
          .setPositiveButton(android.R.string.ok) { _, _ ->
            val query = URLEncoder.encode(words.text.toString(), "UTF-8")
            // URLEncoder uses form encoding, so spaces become + and & becomes %26, and every %s in
            // text is replaced. For example, q=%s with "red fox&" gives q=red+fox%26.
            PanelUtils.startActivitySafely(context, Intent(Intent.ACTION_VIEW, text.replace("%s", query).toUri()))
          }
          .setNegativeButton(android.R.string.cancel, null)
          .show()
      }
      1 -> Toast.makeText(context, "timer '$text' dismissed", Toast.LENGTH_SHORT).show()
      else -> Toast.makeText(context, text, Toast.LENGTH_LONG).show()
    }
  }
}
