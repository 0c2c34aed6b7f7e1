/*
 * Shows a command's menu or timer result on the main thread, picking a list dialog or a toast from
 * kind.
 */
package app.dialog

import actions.CommandRunner
import android.app.AlertDialog
import android.widget.Toast
import device.DeviceState

/**
 * Run on the main looper. Kind 0 lists the labels and runs the opcode of the picked one (same
 * index); kind 1 toasts that timer labels[0] was set for labels[1].
 */
class MenuEmojiTask(
  val deviceState: DeviceState,
  val opcodes: List<String>,
  val labels: List<String>,
  val kind: Int,
) : Runnable {
  override fun run() {
    val context = deviceState.context
    if (kind == 0) {
      // which is the index of the picked item in labels, so opcodes must be at least as long as
      // labels. Each pick runs through a new CommandRunner.
      AlertDialog.Builder(context)
        .setItems(labels.toTypedArray()) { _, which -> CommandRunner(context).execute(opcodes[which]) }
        .show()
    } else {
      // Here labels must hold at least two entries.
      Toast.makeText(context, "timer '${labels[0]}' set for ${labels[1]}", Toast.LENGTH_SHORT).show()
    }
  }
}
