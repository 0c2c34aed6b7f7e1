package app.dialog

import actions.CommandRunner
import android.app.AlertDialog
import android.widget.Toast
import device.DeviceState

/**
 * Run on the main looper. Kind 0 lists the labels in second and runs the opcode of the picked one
 * (first, same index); kind 1 toasts that timer second[0] was set for second[1].
 */
class MenuEmojiTask(
  val deviceState: DeviceState,
  val first: List<String>,
  val second: List<String>,
  val kind: Int,
) : Runnable {
  override fun run() {
    val context = deviceState.context
    if (kind == 0) {
      AlertDialog.Builder(context)
        .setItems(second.toTypedArray()) { _, which -> CommandRunner(context).execute(first[which]) }
        .show()
    } else {
      Toast.makeText(context, "timer '${second[0]}' set for ${second[1]}", Toast.LENGTH_SHORT).show()
    }
  }
}
