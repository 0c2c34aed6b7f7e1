/*
 * A mutable holder that one CommandRunner keeps, so the open camera and the torch flag persist
 * from one command to the next.
 */
package device

import android.content.Context
import android.hardware.Camera

/** What CommandRunner keeps between commands: its context, the open camera and the torch state. */
class DeviceState(val context: Context) {
  var camera: Camera? = null
  var torchOn = false
}
