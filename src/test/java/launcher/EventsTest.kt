/*
 * Robolectric tests for how the launcher reacts to outside events. System broadcasts and network
 * callbacks run panel entries, package changes rebuild the app list, and pinned or legacy
 * shortcuts append entries to panel.txt. The tests share the application's files dir and write
 * panel.txt directly before an activity or receiver reads it. The shared AppManager lists are
 * emptied before each test, so every test starts with empty lists.
 */
package launcher

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.IPinItemRequest
import android.content.pm.LauncherApps
import android.content.pm.ShortcutInfo
import android.media.AudioManager
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import app.actions.AppManager
import com.caltano.flauncher.EXT.ShortcutConfirmActivity
import com.caltano.flauncher.UI.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowToast
import receivers.SystemEventReceiver
import java.io.File

@RunWith(RobolectricTestRunner::class)
class EventsTest {
  private val app = RuntimeEnvironment.getApplication()
  private val panel = File(app.filesDir, "panel.txt")
  private val audio = app.getSystemService(AudioManager::class.java)!!

  @Before
  fun clear() {
    AppManager.apps.clear()
    AppManager.hidden.clear()
  }

  private fun send(intent: Intent) {
    app.sendBroadcast(intent)
    // Broadcasts are delivered on the main looper, so idling runs the receivers before the
    // asserts.
    shadowOf(Looper.getMainLooper()).idle()
  }

  /** System broadcasts and the network callback run their event opcodes; an event without an entry runs nothing. */
  @Test
  fun eventsRunTheirEntries() {
    // The panel is written before the activity is set up, and the activity's setup is what
    // registers the receivers and the network callback.
    panel.writeText("cmd#USB_IN#ringer_mode_silent\ndial#HEADSET_OUT#123\n" +
      "cmd#NETWORK_ON#ringer_mode_vibrate\ncmd#NETWORK_OFF#ringer_mode_norm\n")
    Robolectric.buildActivity(MainActivity::class.java).setup()
    // HEADSET_IN has no entry, so nothing starts and the ringer stays normal.
    send(Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1))
    assertNull(shadowOf(app).nextStartedActivity)
    assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.ringerMode)
    send(Intent(Intent.ACTION_POWER_CONNECTED))
    assertEquals(AudioManager.RINGER_MODE_SILENT, audio.ringerMode)
    // A state of 0 maps to HEADSET_OUT, whose entry dials 123.
    send(Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0))
    val dial = shadowOf(app).nextStartedActivity
    assertEquals(Intent.ACTION_DIAL, dial.action)
    assertEquals("tel:123", dial.dataString)
    val callbacks = shadowOf(app.getSystemService(ConnectivityManager::class.java)).networkCallbacks
    assertEquals(1, callbacks.size)
    // onAvailable runs NETWORK_ON, which sets vibrate, and onLost runs NETWORK_OFF, which sets the
    // ringer back to normal.
    callbacks.first().onAvailable(ShadowNetwork.newInstance(1))
    assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.ringerMode)
    callbacks.first().onLost(ShadowNetwork.newInstance(1))
    assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.ringerMode)
  }

  /** A package broadcast reloads the app list with the newly installed launchable app. */
  @Test
  fun packageChangeReloadsApps() {
    Robolectric.buildActivity(MainActivity::class.java).setup()
    val cn = ComponentName("xyz", "xyz.Main")
    // Registers xyz.Main as a launcher activity, so the reload's launcher query finds it.
    shadowOf(app.packageManager).addActivityIfNotPresent(cn)
    shadowOf(app.packageManager).addIntentFilterForActivity(cn,
      IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
    // The package: data matches the package scheme in the receiver's filter.
    send(Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:xyz")))
    assertTrue(AppManager.apps.any { it.packageName == "xyz" })
    // The reload also writes apps.txt, whose entries start with packageName#.
    assertTrue(File(app.filesDir, "apps.txt").readText().contains("xyz#"))
  }

  /** An accepted pin request appends a shortcut entry, toasts and opens MainActivity; a refused one writes nothing. */
  @Test
  fun pinRequestAddsShortcut() {
    panel.writeText("a#1#b\n")
    val info = ShortcutInfo.Builder(app, "x1").setShortLabel("Name").build()
    // Builds ShortcutConfirmActivity with a pin request whose binder stub reports itself valid,
    // answers accept with the given flag and returns shortcut x1.
    fun pin(accepted: Boolean) = Robolectric.buildActivity(ShortcutConfirmActivity::class.java,
      Intent().putExtra(LauncherApps.EXTRA_PIN_ITEM_REQUEST, LauncherApps.PinItemRequest(
        object : IPinItemRequest.Stub() {
          override fun isValid() = true
          override fun accept(options: Bundle?) = accepted
          override fun getShortcutInfo() = info
          override fun getAppWidgetProviderInfo() = null
          override fun getExtras() = null
        }, LauncherApps.PinItemRequest.REQUEST_TYPE_SHORTCUT))).setup()
    // When accept is refused, panel.txt stays unchanged.
    pin(false)
    assertEquals("a#1#b\n", panel.readText())
    pin(true)
    // The entry has the same shape as the legacy broadcast's, and its argument is the shortcut's
    // package/id.
    assertEquals("a#1#b\n\n#-*-*- shortcut name: Name -*-*-\nshortcut##${app.packageName}/x1\n", panel.readText())
    assertTrue(ShadowToast.getTextOfLatestToast().contains("'Name'"))
    // After accepting, the confirm activity starts MainActivity.
    assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
  }

  /** The legacy install-shortcut broadcast appends an entry whose cmd is the intent URI. */
  @Test
  fun legacyShortcutBroadcastAddsEntry() {
    panel.writeText("a#1#b\n")
    val shortcut = Intent(Intent.ACTION_VIEW, Uri.parse("http://x"))
    // The receiver is called directly, without being registered; kind 1 handles the
    // install-shortcut broadcast.
    SystemEventReceiver(1).onReceive(app, Intent(SystemEventReceiver.INSTALL_SHORTCUT)
      .putExtra(Intent.EXTRA_SHORTCUT_NAME, "Web").putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcut))
    // The expected argument is the shortcut intent in its toUri(0) form.
    assertEquals("a#1#b\n\n#-*-*- shortcut name: Web -*-*-\nshortcut##${shortcut.toUri(0)}\n", panel.readText())
  }
}
