/*
 * Accepts a shortcut pin request that the system hands to the launcher and appends an entry for it
 * to the panel config file. It then tells the user with a toast and opens MainActivity. Nothing
 * happens unless the request is accepted and carries shortcut info.
 */
package com.caltano.flauncher.EXT

import android.content.Intent
import android.content.pm.LauncherApps
import android.os.Build
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.caltano.flauncher.UI.MainActivity
import utils.PanelUtils

class ShortcutConfirmActivity : AppCompatActivity() {
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Nothing is shown: the activity closes once onCreate has handled the request.
    finish()
    // PinItemRequest and EXTRA_PIN_ITEM_REQUEST exist only from API 26, so on older releases the
    // activity only closes.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
      return
    val request = intent.getParcelableExtra<LauncherApps.PinItemRequest>(
      LauncherApps.EXTRA_PIN_ITEM_REQUEST)
    if (request != null) {
      // The shortcut info is only read after accept() returns true, so a refused request leaves
      // the config unchanged.
      if (request.accept()) {
        val shortcut = request.getShortcutInfo()
        if (shortcut != null) {
          val shortLabel = shortcut.getShortLabel()
          val apkPkg = shortcut.getPackage()
          val apkID = shortcut.getId()

          // The whole file is read and rewritten with a header line and an entry line appended, so
          // earlier entries are kept. For example, package p with id s1 adds the line
          // "shortcut##p/s1".
          var panelConfigContent = PanelUtils.readFile(
            this, "panel.txt") + "\n" +
            "#-*-*- shortcut name: ${shortLabel} -*-*-\n" +
            "shortcut##${apkPkg}/${apkID}\n"
          PanelUtils.writeFile(
            this, "panel.txt", panelConfigContent)
          Toast.makeText(
            this,
            "Shortcut '$shortLabel' added in panel config, " +
            "please edit it manually!",
            Toast.LENGTH_LONG).show()
          val intent = Intent()
          intent.setClass(this, MainActivity::class.java)
          // NEW_TASK is set because this activity has already called finish() and will not stay
          // around as the caller.
          intent.setFlags(
            Intent.FLAG_ACTIVITY_NEW_TASK)
          PanelUtils.startActivitySafely(this, intent)
        }
      }
    }
  }
}
