/*
 * Starts a shortcut by package, id and user, with no source bounds and no start options.
 */
package compat

import android.content.pm.LauncherApps
import android.os.UserHandle

object ShortcutStarter {
  fun startShortcut(launcher: LauncherApps, packageName: String, id: String, user: UserHandle) {
    launcher.startShortcut(packageName, id, null, null, user)
  }
}
