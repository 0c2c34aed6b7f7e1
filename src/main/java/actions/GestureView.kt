/*
 * Full-screen touch surface that turns each finished gesture into one character, appends it to
 * actionCode, and shows the code through MainActivity's status text. ACTION_DOWN records the start
 * point and time, pointer-down events raise the finger count, moves update the latest point, and
 * ACTION_UP classifies the displacement. While a finger is down, onDraw draws guide lines around
 * the start point; after release it clears the view, and a ClearTask is scheduled for one second
 * later.
 */
package actions

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.view.MotionEvent
import android.widget.TextView

import com.caltano.flauncher.UI.MainActivity

import java.util.Date
import java.util.Timer

import kotlin.math.abs

class GestureView(activity: MainActivity) : TextView(activity) {
    var touching = false
    var pointerCount = 0
    var downTime = 0L
    var downX = 0f
    var downY = 0f
    var moveX = 0f
    var moveY = 0f
    var timer: Timer? = null
    val paint: Paint
    /**
     * This is 50 dp in pixels, so at density 2.0 it is 100 px. Swipe detection and guide-line
     * spacing both scale from it.
     */
    val threshold: Float
    /**
     * Building it reads panel.txt and reloads the list shared with every CommandRunner.
     */
    val runner: CommandRunner = CommandRunner(activity)
    var actionCode = ""

    init {
        paint = Paint().apply {
            strokeWidth = 4f
            color = Color.parseColor("#00AF00")
        }
        val metrics = context.resources.displayMetrics
        threshold = 50 * metrics.density
    }

    override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
        var consumed = false
        if (event != null) {
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    touching = true
                    pointerCount = 1
                    downX = event.x
                    downY = event.y
                    // a tap may end without any move event
                    moveX = downX
                    moveY = downY
                    downTime = Date().time
                    // Cancelling the timer drops a ClearTask still pending from the previous
                    // gesture when a new gesture starts within that second.
                    timer?.cancel()
                    invalidate()
                    consumed = true
                }

                MotionEvent.ACTION_POINTER_DOWN -> {
                    // Keeps the highest finger count seen during the gesture, so lifting some
                    // fingers early does not lower it.
                    pointerCount = event.pointerCount.coerceAtLeast(pointerCount)
                    consumed = true
                }

                MotionEvent.ACTION_MOVE -> {
                    moveX = event.x
                    moveY = event.y
                    consumed = true
                }

                MotionEvent.ACTION_UP -> {
                    touching = false
                    // Deltas are start minus end, so positive tapX means a move left and positive
                    // tapY a move up, since screen y grows downward. At threshold 100, a move from
                    // (300,800) to (310,600) gives tapX -10 and tapY 200, which yields 8.
                    // Diagonals need both axes past the threshold. A displacement that passes no
                    // test, such as exactly 100 on one axis, falls through to the tap checks: 5
                    // under 500 ms, otherwise 0.
                    val tapX = (downX - moveX)
                    val tapY = (downY - moveY)
                    val tapTime = (Date().time - downTime)
                    // one finger: direction as on a keypad, otherwise a letter for the finger count
                    actionCode += if (pointerCount == 1) {
                        if ((abs(tapX) < threshold) && (tapY > threshold)) {
                            "8"
                        } else if ((abs(tapX) < threshold) && (tapY < -threshold)) {
                            "2"
                        } else if ((abs(tapY) < threshold) && (tapX > threshold)) {
                            "4"
                        } else if ((abs(tapY) < threshold) && (tapX < -threshold)) {
                            "6"
                        } else if ((tapX < -threshold) && (tapY < -threshold)) {
                            "3"
                        } else if ((tapX > threshold) && (tapY < -threshold)) {
                            "1"
                        } else if ((tapX < -threshold) && (tapY > threshold)) {
                            "9"
                        } else if ((tapX > threshold) && (tapY > threshold)) {
                            "7"
                        } else if (tapTime < 500) {
                            "5"
                        } else {
                            "0"
                        }
                    } else {
                        // Two to ten fingers map to one letter each; more than ten adds nothing.
                        when (pointerCount) {
                            2 -> "D"
                            3 -> "T"
                            4 -> "Q"
                            5 -> "P"
                            6 -> "H"
                            7 -> "S"
                            8 -> "O"
                            9 -> "N"
                            10-> "F"
                            else -> ""
                        }
                    }
                    // The whole actionCode is passed, so the status text shows every character
                    // accumulated so far, not only the new one.
                    sendAction(actionCode)
                    timer = Timer()
                    // java.util.Timer runs ClearTask once, after 1000 ms, on the timer's own
                    // background thread.
                    timer?.schedule(ClearTask(this), 1000)
                    invalidate()
                    consumed = true
                }
            }
        }
        // Handled actions return true; others, such as ACTION_POINTER_UP, go to TextView.
        if (consumed) return true
        return super.dispatchTouchEvent(event)
    }

    fun sendAction(actionText: String?) {
        if (context != null) {
            val activity = context as MainActivity
            activity.setStatusText(actionText ?: "")
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (canvas != null) {
            if (touching) {
                // Draws two horizontal lines across the full width at downY ± threshold/2 and two
                // vertical lines across the full height at downX ± threshold/2, with each group of
                // four floats forming one line. Only ACTION_DOWN and ACTION_UP invalidate, so the
                // lines stay at the start point while the finger moves.
                val arrowSize = threshold / 2
                val lines = floatArrayOf(
                    0f, downY - arrowSize, width.toFloat(), downY - arrowSize,
                    0f, downY + arrowSize, width.toFloat(), downY + arrowSize,
                    downX - arrowSize, 0f, downX - arrowSize, height.toFloat(),
                    downX + arrowSize, 0f, downX + arrowSize, height.toFloat()
                )
                canvas.drawLines(lines, paint)
            } else {
                // After release, the whole canvas is cleared to transparent.
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
            }
        }
    }

    companion object {
        const val NONE = 0
    }
}
