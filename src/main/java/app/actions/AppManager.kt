/*
 * Keeps the app order and the hidden set as companion lists that are shared by every instance in
 * the process. Constructing an AppManager re-reads both files into those lists, and it queries the
 * package manager when the app list comes back empty. The reload method rebuilds the list from
 * launcher activities, add records a hidden app, and both of them finish through refresh, which
 * writes the two files again. Stored lines are parsed as packageName#label.
 */
package app.actions

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.widget.Toast
import utils.PanelUtils
import java.io.File

/**
 * The launchable apps in the user's order, and the ones hidden from the app sheet. Both lists are
 * shared and stored in the files dir, one AppEntry line each.
 */
class AppManager(val context: Context) {
  /**
   * Every AppManager instance, and code that reads AppManager.apps or hidden directly, works on
   * these same two lists.
   */
  companion object {
    val apps: MutableList<AppEntry> = ArrayList()
    val hidden: MutableList<AppEntry> = ArrayList()
    const val APPS_FILE = "apps.txt"
    const val HIDDEN_FILE = "hidden.txt"

    /**
     * For example, package com.x keeps its picked image as com.x.png in the files dir.
     */
    fun imageFileName(app: AppEntry) = "${app.packageName}.png"

    /** The image picked for an app, or else its icon. */
    fun icon(context: Context, app: AppEntry): Drawable? {
      val file = File(context.filesDir, imageFileName(app))
      if (file.exists()) return BitmapDrawable(context.resources, BitmapFactory.decodeFile(file.path))
      return try {
        context.packageManager.getApplicationIcon(app.packageName)
      } catch (e: PackageManager.NameNotFoundException) {
        // When the package is no longer installed, callers get no image at all.
        null
      }
    }
  }

  init {
    read(APPS_FILE, apps)
    read(HIDDEN_FILE, hidden)
    // An empty list, such as on a first start or from an empty file, triggers a package query,
    // which also writes both files.
    if (apps.isEmpty()) reload()
  }

  private fun read(name: String, list: MutableList<AppEntry>) {
    list.clear()
    for (line in PanelUtils.readFile(context, name).lines()) {
      // The limit of 2 keeps any later # inside the label, so "com.x#A#B" gives package com.x and
      // label "A#B". A line without # (such as a trailing empty line) is skipped.
      val fields = line.split("#", limit = 2)
      if (fields.size == 2) list.add(AppEntry(fields[1], fields[0]))
    }
  }

  /** Hides an app from the sheet. */
  fun add(app: AppEntry) {
    // An app is added only if no equal AppEntry is already in the list. The toast and the save
    // still run for an app that was already hidden.
    if (app !in hidden) hidden.add(app)
    Toast.makeText(context, "hid '${app.label}'", Toast.LENGTH_SHORT).show()
    refresh()
  }

  /** Stores both lists. */
  fun refresh() {
    // Entries are joined with no separator, so each entry's string form must end its own line for
    // read to split them again.
    PanelUtils.writeFile(context, APPS_FILE, apps.joinToString(""))
    PanelUtils.writeFile(context, HIDDEN_FILE, hidden.joinToString(""))
  }

  /** Reads the installed apps again: stored ones keep their order, new ones follow by label. */
  fun reload() {
    val pm = context.packageManager
    val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
    // These positions are taken before apps is cleared, so the old order survives the rebuild.
    val order = apps.map { it.packageName }
    // distinctBy keeps the first activity of each package. Because sortedBy is stable, new apps
    // keep their label order behind the stored ones. For example, with stored order [b, a] and
    // installed apps a, b, c, the label sort gives a, b, c, and the position sort then gives b
    // (0), a (1), c (MAX_VALUE).
    val installed = pm.queryIntentActivities(launcher, 0)
      .map { AppEntry(it.loadLabel(pm).toString(), it.activityInfo.packageName) }
      .distinctBy { it.packageName }
      .sortedBy { it.label.lowercase() }
      .sortedBy { order.indexOf(it.packageName).let { i -> if (i < 0) Int.MAX_VALUE else i } }
    apps.clear()
    apps.addAll(installed)
    refresh()
  }
}
