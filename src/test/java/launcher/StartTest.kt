/*
 * One test: setup() runs the full lifecycle and layout, and the status view 300 must read Panel.
 * The decor view is then drawn into a bitmap and saved, so only the status text is asserted.
 */
package launcher

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.widget.TextView
import com.caltano.flauncher.UI.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** Starts the launcher as a phone would, prints the status line and writes the screen to target/launcher.png. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartTest {
  @Test
  fun startShowsThePanel() {
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    val status = activity.findViewById<TextView>(300)!!.text.toString()
    println("status line: $status")
    assertEquals("Panel", status)
    val view = activity.window.decorView
    // The decor view gets its size from setup()'s layout; a zero width or height would make
    // createBitmap throw.
    val screen = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
    view.draw(Canvas(screen))
    // Black stands in for the wallpaper that shows through the panel.
    val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
    Canvas(bitmap).apply { drawColor(Color.BLACK); drawBitmap(screen, 0f, 0f, null) }
    // The path is relative to the working directory, whose target folder must already exist or
    // opening the stream throws.
    File("target/launcher.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
  }
}
