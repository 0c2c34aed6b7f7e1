/*
 * Static helpers, marked JvmStatic so Java code can call them, for plain files in filesDir, text
 * views, guarded activity starts and null checks.
 */
package utils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.widget.TextView
import android.widget.Toast
import java.io.File

/** File, view and launch helpers shared by the panel, the app list and the receivers. */
object PanelUtils {
  /** The text of a file in the app's files dir, "" when there is none. */
  @JvmStatic
  fun readFile(context: Context, name: String): String {
    val file = File(context.filesDir, name)
    // readText decodes the file as UTF-8.
    return if (file.exists()) file.readText() else ""
  }

  @JvmStatic
  fun writeFile(context: Context, name: String, text: String) {
    // The whole file is overwritten, so callers that append must read it first.
    File(context.filesDir, name).writeText(text)
  }

  @JvmStatic
  fun createTextView(context: Context): TextView = TextView(context)

  /**
   * A missing activity is toasted on the main looper, whichever thread starts it. A start from a
   * context that is no activity (a receiver's) opens a new task.
   */
  @JvmStatic
  fun startActivitySafely(context: Context, intent: Intent) {
    try {
      // The flag is added to the caller's own intent object, so it stays set on that intent
      // afterwards.
      if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
      context.startActivity(intent)
    } catch (e: ActivityNotFoundException) {
      // Posting to the main looper lets a start from a background thread still show its toast.
      Handler(Looper.getMainLooper()).post {
        Toast.makeText(context, "no activity for ${intent.action}", Toast.LENGTH_SHORT).show()
      }
    }
  }

  @JvmStatic
  fun launchApp(context: Context, packageName: String) {
    // A package without a launch intent falls back to a bare MAIN intent for that package, which
    // may match no activity and end in the toast.
    val intent = context.packageManager.getLaunchIntentForPackage(packageName)
      ?: Intent(Intent.ACTION_MAIN).setPackage(packageName)
    startActivitySafely(context, intent)
  }

  @JvmStatic
  fun openAppInfo(context: Context, packageName: String) {
    // For example, com.x gives the data package:com.x.
    startActivitySafely(context, Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
      Uri.fromParts("package", packageName, null)))
  }

  /** The text of a letter tab; the letter stays its first character. */
  @JvmStatic
  fun toIndexLabel(letter: String): String = "$letter  "

  /**
   * Throws a NullPointerException naming the parameter when value is null, and does nothing
   * otherwise.
   */
  @JvmStatic
  fun checkParameterIsNotNull(value: Any?, name: String) {
    if (value == null) throw NullPointerException("Parameter specified as non-null is null: $name")
  }

  @JvmStatic
  fun checkNotNullExpressionValue(value: Any?, expression: String) {
    if (value == null) throw NullPointerException("$expression must not be null")
  }

  /**
   * Uses ==, so null equals only null and any other value is compared with equals.
   */
  @JvmStatic
  fun areEqual(first: Any?, second: Any?): Boolean = first == second
}
