/*
 * One receiver class serves three registrations chosen by kind. The filter method gives the
 * matching IntentFilter, and onReceive dispatches on the same kind. For kind 0, eventOpCode maps
 * the action and its extras to an opcode string, which a new CommandRunner runs, and events that
 * map to null run nothing. Kind 1 appends a comment line and a shortcut entry to panel.txt, and
 * any other kind rebuilds AppManager's list.
 */
package receivers

import actions.CommandRunner
import android.bluetooth.BluetoothHeadset
import android.bluetooth.BluetoothProfile
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.widget.Toast
import app.actions.AppManager
import utils.PanelUtils

/**
 * Kind 0 runs the event opcodes of system broadcasts, kind 1 adds legacy install-shortcut
 * broadcasts to panel.txt, kind 2 reloads the app list when packages change.
 */
class SystemEventReceiver(val kind: Int) : BroadcastReceiver() {
  companion object {
    const val INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT"
  }

  fun filter(): IntentFilter = when (kind) {
    0 -> IntentFilter().apply {
      for (action in listOf(
        Intent.ACTION_POWER_CONNECTED, Intent.ACTION_POWER_DISCONNECTED,
        Intent.ACTION_BATTERY_LOW, Intent.ACTION_BATTERY_OKAY,
        Intent.ACTION_HEADSET_PLUG, BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED,
        Intent.ACTION_DOCK_EVENT, Intent.ACTION_AIRPLANE_MODE_CHANGED,
        Intent.ACTION_SCREEN_ON, Intent.ACTION_SCREEN_OFF,
      )) addAction(action)
    }
    1 -> IntentFilter(INSTALL_SHORTCUT)
    else -> IntentFilter().apply {
      addAction(Intent.ACTION_PACKAGE_ADDED)
      addAction(Intent.ACTION_PACKAGE_REMOVED)
      addAction(Intent.ACTION_PACKAGE_CHANGED)
      // Package broadcasts carry package: data, so without this scheme the filter would match none
      // of them.
      addDataScheme("package")
    }
  }

  override fun onReceive(context: Context, intent: Intent) {
    when (kind) {
      0 -> eventOpCode(intent)?.let { CommandRunner(context).execute(it) }
      1 -> {
        // A missing name is written as "null" in both the entry and the toast.
        val name = intent.getStringExtra(Intent.EXTRA_SHORTCUT_NAME)
        // Without a shortcut intent, nothing is written.
        val shortcut = intent.getParcelableExtra<Intent>(Intent.EXTRA_SHORTCUT_INTENT) ?: return
        // The whole file is read, appended to and written back. For example, "a#1#b\n" with the
        // name Web gains a blank line, the comment line and shortcut##<uri>, with an empty opcode
        // field.
        PanelUtils.writeFile(context, "panel.txt", PanelUtils.readFile(context, "panel.txt") + "\n" +
          "#-*-*- shortcut name: $name -*-*-\n" +
          "shortcut##${shortcut.toUri(0)}\n")
        Toast.makeText(context, "Shortcut '$name' added in panel config", Toast.LENGTH_LONG).show()
      }
      else -> AppManager(context).reload()
    }
  }

  private fun eventOpCode(intent: Intent): String? = when (intent.action) {
    Intent.ACTION_POWER_CONNECTED -> "USB_IN"
    Intent.ACTION_POWER_DISCONNECTED -> "USB_OUT"
    Intent.ACTION_BATTERY_LOW -> "BAT_LOW"
    Intent.ACTION_BATTERY_OKAY -> "BAT_OK"
    // A state of 1 means plugged in; any other value, or a missing extra, counts as unplugged.
    Intent.ACTION_HEADSET_PLUG -> if (intent.getIntExtra("state", 0) == 1) "HEADSET_IN" else "HEADSET_OUT"
    BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED ->
      when (intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1)) {
        BluetoothProfile.STATE_CONNECTED -> "BL_HEADSET_IN"
        BluetoothProfile.STATE_DISCONNECTED -> "BL_HEADSET_OUT"
        else -> null
      }
    // Undocked, or a missing extra, gives null, so it runs nothing.
    Intent.ACTION_DOCK_EVENT -> when (intent.getIntExtra(Intent.EXTRA_DOCK_STATE, -1)) {
      Intent.EXTRA_DOCK_STATE_CAR -> "DOCK_CAR"
      Intent.EXTRA_DOCK_STATE_DESK -> "DOCK_DESK"
      Intent.EXTRA_DOCK_STATE_LE_DESK -> "DOCK_LE_DESK"
      Intent.EXTRA_DOCK_STATE_HE_DESK -> "DOCK_HE_DESK"
      else -> null
    }
    // A missing state extra reads as false and gives AIRPLANE_MODE_OFF.
    Intent.ACTION_AIRPLANE_MODE_CHANGED ->
      if (intent.getBooleanExtra("state", false)) "AIRPLANE_MODE_ON" else "AIRPLANE_MODE_OFF"
    Intent.ACTION_SCREEN_ON -> "SCREEN_ON"
    Intent.ACTION_SCREEN_OFF -> "SCREEN_OFF"
    else -> null
  }
}
