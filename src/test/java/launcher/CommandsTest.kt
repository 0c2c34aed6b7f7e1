/*
 * Robolectric tests that drive the command runner of MainActivity's gesture view through panel
 * text. Each test calls start to build the activity, write panel.txt and load it, and then runs
 * opcodes with run, which idles the main looper so posted dialogs and toasts appear. The started
 * helper drains the activity's started intents into action-and-data strings, and touch builds
 * multi-pointer MotionEvents. Panel lines take the form type#opcode#argument, and one opcode may
 * name several lines.
 */
package launcher

import actions.GestureView
import android.Manifest.permission.CALL_PHONE
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.LauncherApps
import android.content.pm.PackageManager
import android.graphics.Rect
import android.hardware.camera2.CameraManager
import android.media.AudioManager
import android.os.Bundle
import android.os.Looper
import android.os.UserHandle
import android.provider.AlarmClock
import android.provider.Settings
import android.view.MotionEvent
import android.widget.EditText
import android.widget.TextView
import com.caltano.flauncher.EXT.MyAccessibilityService
import com.caltano.flauncher.UI.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowLauncherApps
import org.robolectric.shadows.ShadowToast
import utils.PanelUtils

/** A LauncherApps that refuses every shortcut start as the system does for an unknown shortcut. */
@Implements(LauncherApps::class)
class RefusingLauncherApps : ShadowLauncherApps() {
  @Implementation
  override fun startShortcut(pkg: String, id: String, bounds: Rect?, opts: Bundle?, user: UserHandle) {
    // The target is recorded before the throw, so a test can check which shortcut was tried.
    started = "$pkg/$id"
    throw ActivityNotFoundException("Shortcut could not be started")
  }
  companion object { var started = "" }
}

@RunWith(RobolectricTestRunner::class)
class CommandsTest {
  private lateinit var activity: MainActivity
  private lateinit var view: GestureView

  /**
   * Every test calls this first, because it sets the activity and view that the other helpers use.
   */
  private fun start(panel: String): GestureView {
    activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    // trimIndent strips the leading spaces that raw-string panels share, and the added newline
    // ends the last entry.
    PanelUtils.writeFile(activity, "panel.txt", panel.trimIndent() + "\n")
    view = activity.findViewById(1)!!
    // The file is written after setup, so the panel is loaded again to pick it up.
    view.runner.loadPanel()
    return view
  }

  /**
   * Idling after execute finishes the main-looper posts from the command before any assert runs;
   * execute's Boolean is returned unchanged.
   */
  private fun run(opCode: String): Boolean = view.runner.execute(opCode).also { idle() }
  private fun idle() = shadowOf(Looper.getMainLooper()).idle()
  /**
   * nextStartedActivity hands intents back newest first until it returns null, and asReversed
   * restores the order they were started in. An intent without data shows its component's class
   * name, or null when it has neither.
   */
  private fun started(): List<String> = generateSequence { shadowOf(activity).nextStartedActivity }
    .map { "${it.action} ${it.dataString ?: it.component?.className}" }.toList().asReversed()
  private fun toast() = ShadowToast.getTextOfLatestToast()

  /**
   * Pointers get ids 0 up to fingers minus 1, sit 60 px apart starting at x 300, and all share the
   * given y.
   */
  private fun touch(action: Int, y: Float, fingers: Int = 1) {
    val props = Array(fingers) { MotionEvent.PointerProperties().apply { id = it } }
    val coords = Array(fingers) { MotionEvent.PointerCoords().apply { x = 300f + 60 * it; this.y = y } }
    view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, fingers, props, coords, 0, 0, 1f, 1f, 0, 0, 0, 0))
  }

  /** An upward stroke, a tap and a two-finger touch give "85D"; ClearTask runs it a second later and clears it. */
  @Test
  fun gesturesBuildTheCodeThatClearTaskRuns() {
    start("cmd#85D#ringer_mode_silent")
    // The pointer goes down at 600 and up at 300, a stroke of 300 px upward.
    touch(MotionEvent.ACTION_DOWN, 600f); touch(MotionEvent.ACTION_MOVE, 300f); touch(MotionEvent.ACTION_UP, 300f)
    touch(MotionEvent.ACTION_DOWN, 600f); touch(MotionEvent.ACTION_UP, 600f)
    touch(MotionEvent.ACTION_DOWN, 600f)
    // A second pointer goes down, with pointer index 1 packed into the index bits of the action.
    touch(MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), 600f, 2)
    touch(MotionEvent.ACTION_UP, 600f)
    // The TextView with id 300 shows the code built so far.
    assertEquals("85D", activity.findViewById<TextView>(300)!!.text.toString())
    assertEquals("85D", view.actionCode)
    // ClearTask runs on a Timer thread, so the test polls real time for up to 3 seconds instead of
    // idling the looper.
    val end = System.currentTimeMillis() + 3000
    while (view.actionCode.isNotEmpty() && System.currentTimeMillis() < end) Thread.sleep(50)
    assertEquals("", view.actionCode)
    // The silent ringer shows that the code was run before it was cleared.
    assertEquals(AudioManager.RINGER_MODE_SILENT, activity.getSystemService(AudioManager::class.java)!!.ringerMode)
  }

  /** Every entry of an opCode runs in file order; an unknown opCode runs nothing and returns false. */
  @Test
  fun executeRunsEveryMatchingEntry() {
    // Two entries share opcode 7, and the entry for 8 shows that other opcodes are not run.
    start("url#7#http://a/\nurl#8#http://c/\nurl#7#http://b/")
    assertTrue(run("7"))
    assertEquals(listOf("android.intent.action.VIEW http://a/", "android.intent.action.VIEW http://b/"), started())
    // Opcode 9 has no entry, so execute returns false and nothing starts.
    assertFalse(run("9"))
    assertEquals(listOf<String>(), started())
  }

  /** app, appinfo, dial, sms, mail, geo, url and sys# start their intents; an unknown sys# name starts nothing. */
  @Test
  fun openThingsStartTheirIntents() {
    val app = ComponentName("com.x", "com.x.Main")
    start("""
      app#1#com.x
      appinfo#1#com.x
      dial#1#123
      sms#1#456
      mail#1#a@b.c
      geo#1#-11.11,22.34
      url#1#http://e.org/
      sys#1#nope
      sys#1#wifi
      sys#1#locale
    """)
    // Registers com.x.Main as a launcher activity, so the app entry's intent names that class.
    shadowOf(activity.packageManager).apply {
      addActivityIfNotPresent(app)
      addIntentFilterForActivity(app, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
    }
    // All ten entries share opcode 1, and the unknown sys name starts nothing, so nine starts are
    // expected.
    run("1")
    // The settings intents carry neither data nor a component, so null follows their action.
    assertEquals(listOf(
      "${Intent.ACTION_MAIN} com.x.Main",
      "${Settings.ACTION_APPLICATION_DETAILS_SETTINGS} package:com.x",
      "${Intent.ACTION_DIAL} tel:123",
      "${Intent.ACTION_SENDTO} smsto:456",
      "${Intent.ACTION_SENDTO} mailto:a@b.c",
      "${Intent.ACTION_VIEW} geo:-11.11,22.34",
      "${Intent.ACTION_VIEW} http://e.org/",
      "${Settings.ACTION_WIFI_SETTINGS} null",
      "${Settings.ACTION_LOCALE_SETTINGS} null",
    ), started())
  }

  /** Without CALL_PHONE the call asks for it and toasts the answer; with it, ACTION_CALL starts. */
  @Test
  fun callAsksForPermissionOrCalls() {
    start("call#2#123")
    // Each round only answers the request and never grants CALL_PHONE, so only the toast differs
    // between the rounds.
    for ((grant, text) in listOf(PackageManager.PERMISSION_GRANTED to "You granted permission, Try again!",
      PackageManager.PERMISSION_DENIED to "You denied permission.")) {
      run("2")
      val request = shadowOf(activity).lastRequestedPermission
      assertEquals(listOf(CALL_PHONE), request.requestedPermissions.toList())
      // The answer is fed straight to the activity's result handler, so the permission itself
      // stays ungranted.
      activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(grant))
      idle()
      assertEquals(text, toast())
    }
    assertTrue(started().none { it.startsWith(Intent.ACTION_CALL) })
    // Once the permission is granted at the application level, the next run calls directly.
    shadowOf(activity.application).grantPermissions(CALL_PHONE)
    run("2")
    assertEquals(listOf("${Intent.ACTION_CALL} tel:123"), started())
  }

  /** Wallpaper chooser, the three ringer modes, the torch toggle, expand_statusbar and recents. */
  @Test
  fun deviceCommands() {
    start("""
      cmd#1#wallpaper
      cmd#2#ringer_mode_vibrate
      cmd#3#ringer_mode_silent
      cmd#4#ringer_mode_norm
      cmd#5#torch
      cmd#6#expand_statusbar
      cmd#6#recents
    """)
    run("1")
    val chooser = shadowOf(activity).nextStartedActivity
    assertEquals(Intent.ACTION_CHOOSER, chooser.action)
    @Suppress("DEPRECATION")
    assertEquals(Intent.ACTION_SET_WALLPAPER, chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.action)
    val audio = activity.getSystemService(AudioManager::class.java)!!
    for ((op, mode) in listOf("2" to AudioManager.RINGER_MODE_VIBRATE, "3" to AudioManager.RINGER_MODE_SILENT,
      "4" to AudioManager.RINGER_MODE_NORMAL)) {
      run(op)
      assertEquals(mode, audio.ringerMode)
    }
    // The flash feature, together with a camera whose id is 0, gives the torch command a camera to
    // switch.
    shadowOf(activity.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true)
    val camera = shadowOf(activity.getSystemService(CameraManager::class.java))
    camera.addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics())
    run("5")
    assertTrue(camera.getTorchMode("0"))
    // A second run of 5 turns the torch off again.
    run("5")
    assertFalse(camera.getTorchMode("0"))
    // Opcode 6 names two entries; the check here is only that execute reports a match.
    assertTrue(run("6"))
  }

  /** access# entries perform their global actions once the service is connected, and nothing before. */
  @Test
  fun accessibilityCommands() {
    start(listOf("back", "home", "recents", "notifications", "quick_settings", "power", "lock", "nope")
      .joinToString("\n") { "access#1#$it" })
    // This run comes before any service is connected.
    run("1")
    val service = Robolectric.setupService(MyAccessibilityService::class.java)
    // onServiceConnected is protected, so it is called through reflection to set the instance.
    MyAccessibilityService::class.java.getDeclaredMethod("onServiceConnected").apply { isAccessible = true }
      .invoke(service)
    run("1")
    // These are the global action numbers for back, home, recents, notifications, quick settings,
    // power dialog and lock screen, in entry order; nope adds none.
    assertEquals(listOf(1, 2, 3, 4, 5, 6, 8), shadowOf(service).globalActionsPerformed)
    service.onUnbind(null)
    assertNull(MyAccessibilityService.instance)
  }

  /** shortcut#op#package/id starts that shortcut; a refused start toasts the error's name. */
  @Test
  @Config(shadows = [RefusingLauncherApps::class])
  fun refusedShortcutToastsTheError() {
    start("shortcut#3#com.x/pin1")
    run("3")
    assertEquals("com.x/pin1", RefusingLauncherApps.started)
    // The toast text is the simple class name of the exception.
    assertEquals("ActivityNotFoundException", toast())
  }

  /** The query dialog takes words and opens the URL with %s replaced by them, URL-encoded. */
  @Test
  fun queryOpensTheUrlWithTheWords() {
    start("query#4#http://engine/?q=%s")
    run("4")
    val dialog = ShadowAlertDialog.getLatestAlertDialog()
    (shadowOf(dialog).view as EditText).setText("red fox&")
    // The OK handler encodes the words and starts the view intent, and idling finishes anything
    // the start posted.
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
    idle()
    assertEquals(listOf("${Intent.ACTION_VIEW} http://engine/?q=red+fox%26"), started())
  }

  /** The menu lists its labels and picking one runs its opcode; a menu without a pair shows nothing. */
  @Test
  fun menuRunsThePickedOpcode() {
    // The argument of menu#9 holds no label,opcode pair, so no dialog appears. menu#5 pairs A with
    // 6 and B with 7, with pairs split by ; and fields by a comma.
    start("menu#9#nothing\nmenu#5#A,6;B,7\nurl#6#http://a/\nurl#7#http://b/")
    run("9")
    assertNull(ShadowAlertDialog.getLatestAlertDialog())
    run("5")
    val menu = shadowOf(ShadowAlertDialog.getLatestAlertDialog())
    assertEquals(listOf("A", "B"), menu.items.map { it.toString() })
    menu.clickOnItem(1)
    idle()
    assertEquals(listOf("${Intent.ACTION_VIEW} http://b/"), started())
  }

  /** timer#op#name,m:s sets an m*60+s second timer and toasts it; timer#op#name dismisses it. */
  @Test
  fun timerSetsAndDismisses() {
    start("timer#6#tea,3:30\ntimer#7#tea")
    run("6")
    val set = shadowOf(activity).nextStartedActivity
    assertEquals(AlarmClock.ACTION_SET_TIMER, set.action)
    // The length 3:30 gives 3 * 60 + 30 = 210 seconds.
    assertEquals(210, set.getIntExtra(AlarmClock.EXTRA_LENGTH, 0))
    assertEquals("tea", set.getStringExtra(AlarmClock.EXTRA_MESSAGE))
    assertEquals("timer 'tea' set for 3:30", toast())
    // An entry holding only a name dismisses the timer of that name.
    run("7")
    assertEquals(AlarmClock.ACTION_DISMISS_TIMER, shadowOf(activity).nextStartedActivity.action)
    assertEquals("timer 'tea' dismissed", toast())
  }
}
