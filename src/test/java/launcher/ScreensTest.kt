/*
 * Drives the real MainActivity as a user would: a long press on status view 300 opens a popup
 * whose items swap the fragment in container 200. The tests then check the status text, stored
 * files and started intents. Apps come from the shadow package manager, and AppManager keeps its
 * lists in shared state, so tests clear them first and construct a new AppManager to reload what
 * was stored. Popup and dialog listeners are called directly, and the main looper is idled so
 * posted fragment changes finish.
 */
package launcher

import actions.GestureView
import actions.PanelFragment
import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import app.actions.AppEntry
import app.actions.AppManager
import app.list.AppAdapter
import app.list.AppListFragment
import com.caltano.flauncher.UI.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBitmapFactory
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import panel.PanelConfigFragment
import utils.PanelUtils
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ScreensTest {
  private lateinit var activity: MainActivity

  /**
   * AppManager's lists outlive a test in the same JVM, so they are cleared before a fresh activity
   * is built.
   */
  @Before
  fun start() {
    AppManager.apps.clear()
    AppManager.hidden.clear()
    activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
  }

  private fun <T : View> v(id: Int): T = activity.findViewById<T>(id)!!
  private fun idle() = shadowOf(Looper.getMainLooper()).idle()
  private fun status() = v<TextView>(300).text.toString()
  private fun fragment() = activity.supportFragmentManager.findFragmentById(200)

  /**
   * Each label becomes a launcher activity in package com.test.<lowercased label>, which later
   * assertions rely on, for example com.test.a3.
   */
  private fun addApps(vararg labels: String) = labels.forEach { label ->
    val cn = ComponentName("com.test.${label.lowercase()}", "Main")
    shadowOf(activity.packageManager).addActivityIfNotPresent(cn).nonLocalizedLabel = label
    shadowOf(activity.packageManager).addIntentFilterForActivity(
      cn, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
  }

  /**
   * Calls the popup's listener with the chosen item instead of clicking the menu, then idles so
   * the screen swap has run.
   */
  private fun pickConfig(id: Int) {
    v<View>(300).performLongClick()
    val popup = ShadowPopupMenu.getLatestPopupMenu()
    shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(id))
    idle()
  }

  /**
   * findViewHolderForAdapterPosition finds only laid-out rows, so an exact 480×200 layout is
   * repeated after each change to bind them.
   */
  private fun lay(rv: RecyclerView) {
    rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY))
    rv.layout(0, 0, 480, 200)
  }

  private fun openAppList(): RecyclerView {
    pickConfig(1)
    return v<RecyclerView>(2).also { lay(it) }
  }

  /** Long press offers both config screens, Back returns to the panel, a panel edit is saved and runs. */
  @Test
  fun configScreensAndBack() {
    PanelUtils.writeFile(activity, "panel.txt", "url#1#http://a\n")
    pickConfig(0)
    assertTrue(fragment() is PanelConfigFragment)
    assertEquals("PanelConfig", status())
    val editor = v<EditText>(3)
    assertEquals("url#1#http://a\n", editor.text.toString())
    editor.append("dial#2#123\n")
    // Back saves the edited text, as the read below proves, and returns to the panel.
    activity.onBackPressed()
    idle()
    assertTrue(fragment() is PanelFragment)
    assertEquals("Panel", status())
    assertEquals("url#1#http://a\ndial#2#123\n", PanelUtils.readFile(activity, "panel.txt"))
    // Key 2 picks the line just appended, which is expected to start a dial intent for 123.
    v<GestureView>(1).runner.execute("2")
    val dial = shadowOf(activity).nextStartedActivity
    assertEquals(Intent.ACTION_DIAL to "tel:123", dial.action to dial.dataString)

    pickConfig(1)
    assertTrue(fragment() is AppListFragment)
    assertEquals("AppListConfig", status())
    activity.onBackPressed()
    idle()
    assertEquals("Panel", status())
  }

  /** The list, its letter tabs, a drag that is stored, and an image picked for a row. */
  @Test
  fun appListTabsDragAndImage() {
    val labels = ('A'..'H').flatMap { c -> (1..8).map { "$c$it" } }.toTypedArray()
    addApps(*labels)
    val rv = openAppList()
    // The count is the 64 added apps plus the launcher's own activity, which the sheet test shows
    // as Gesture Launcher.
    assertEquals(65, rv.adapter!!.itemCount)
    assertEquals("A1", (rv.findViewHolderForAdapterPosition(0) as AppAdapter.Holder).label.text)
    val tabs = (v<HorizontalScrollView>(5).getChildAt(0) as ViewGroup)
    assertEquals(8, tabs.childCount)
    // Jumping to H first makes the jump to D a scroll back up; D1 comes after 3 letters of 8 apps
    // each, at position 24.
    tabs.getChildAt(7).performClick()
    lay(rv)
    tabs.getChildAt(3).performClick()
    lay(rv)
    assertEquals(24, (rv.layoutManager as GridLayoutManager).findFirstVisibleItemPosition())
    tabs.getChildAt(0).performClick()
    lay(rv)

    // ItemTouchHelper is the list's first item decoration; its private callback is read by
    // reflection so onMove can run without simulated touches.
    val field = ItemTouchHelper::class.java.getDeclaredField("mCallback").apply { isAccessible = true }
    val drag = field.get(rv.getItemDecorationAt(0)) as ItemTouchHelper.Callback
    drag.onMove(rv, rv.findViewHolderForAdapterPosition(0)!!, rv.findViewHolderForAdapterPosition(1)!!)
    assertEquals(listOf("A2", "A1", "A3"), AppManager.apps.take(3).map { it.label })
    // A new AppManager reloads the cleared list, so the swapped order must have been stored.
    AppManager.apps.clear()
    AppManager(activity)
    assertEquals(listOf("A2", "A1", "A3"), AppManager.apps.take(3).map { it.label })

    val holder = rv.findViewHolderForAdapterPosition(2) as AppAdapter.Holder
    holder.image.performClick()
    val started = shadowOf(activity).nextStartedActivityForResult.intent
    assertEquals(Intent.ACTION_GET_CONTENT to "image/*", started.action to started.type)
    val png = File(activity.cacheDir, "p.png")
    png.outputStream().use { Bitmap.createBitmap(7, 7, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
    shadowOf(activity).receiveResult(started, Activity.RESULT_OK, Intent().setData(Uri.fromFile(png)))
    assertEquals("com.test.a3.png", activity.imageFileName)
    assertTrue(File(activity.filesDir, "com.test.a3.png").exists())
    lay(rv)
    val row = rv.findViewHolderForAdapterPosition(2) as AppAdapter.Holder
    assertEquals(7, (row.image.drawable as BitmapDrawable).bitmap.width)
    row.image.performClick()
    // Robolectric otherwise decodes invalid data into a bitmap. With that turned off, the text
    // file fails to decode, and the icon must stay the earlier 7-pixel image.
    ShadowBitmapFactory.setAllowInvalidImageData(false)
    val text = File(activity.cacheDir, "p.txt").apply { writeText("not an image") }
    shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK,
      Intent().setData(Uri.fromFile(text)))
    assertEquals(7, (AppManager.icon(activity, AppManager.apps[2]) as BitmapDrawable).bitmap.width)
  }

  /** Hide/unhide from a row's menu are stored and change the sheet; tapping an app closes it and launches it. */
  @Test
  fun hideUnhideAndSheet() {
    addApps("Alpha", "Beta", "Gamma")
    val rv = openAppList()
    // A tap on a row opens its popup; id 1 is expected to hide the row's app and id 2 to unhide
    // it.
    fun menu(pos: Int, id: Int) {
      rv.findViewHolderForAdapterPosition(pos)!!.itemView.performClick()
      val popup = ShadowPopupMenu.getLatestPopupMenu()
      shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(id))
    }
    // A tap on the status view opens a dialog whose icon row is the first child of the content's
    // first child.
    fun sheet(): List<ImageView> {
      v<View>(300).performClick()
      val row = (ShadowDialog.getLatestDialog().findViewById<ViewGroup>(android.R.id.content)!!
        .getChildAt(0) as ViewGroup).getChildAt(0) as ViewGroup
      return (0 until row.childCount).map { row.getChildAt(it) as ImageView }
    }
    menu(1, 1)
    AppManager.hidden.clear()
    AppManager(activity)
    assertEquals(listOf(AppEntry("Beta", "com.test.beta")), AppManager.hidden)
    assertEquals(listOf("Alpha", "Gamma", "Gesture Launcher"), sheet().map { it.contentDescription })
    ShadowDialog.getLatestDialog().dismiss()
    menu(1, 2)
    // Adding a bogus entry before the reload shows that the hidden list is replaced from storage,
    // not kept from memory.
    AppManager.hidden.add(AppEntry("x", "y"))
    AppManager(activity)
    assertEquals(emptyList<AppEntry>(), AppManager.hidden)
    val icons = sheet()
    assertEquals(4, icons.size)
    // Index 2 is Gamma, because the unhidden Beta is back in second place.
    icons[2].performClick()
    assertFalse(ShadowDialog.getLatestDialog().isShowing)
    assertEquals("com.test.gamma", shadowOf(activity).nextStartedActivity.component?.packageName)
  }
}
