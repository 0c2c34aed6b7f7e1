/*
 * Runs the view's stored actionCode through its runner on the Timer thread, then empties it so the
 * next gestures start a new code.
 */
package actions

import java.util.TimerTask

/** Runs the gesture code one second after the last gesture, then clears it. */
class ClearTask(val view: GestureView) : TimerTask() {
  override fun run() {
    view.runner.execute(view.actionCode)
    view.actionCode = ""
  }
}
