/*
 * Builds the launcher's main screen in code rather than from a layout file. The screen is a
 * vertical container with a panel area (id 200) that takes the free height and a status line (id
 * 300) at the bottom. Fragments are swapped into the panel area. onCreate registers the broadcast
 * receivers and, from API 24, a default-network callback. onDestroy undoes them under the same
 * conditions, and each onCreate also resets the shared start time.
 */
package com.caltano.flauncher.UI

import android.content.Context
import android.content.res.Configuration
import android.net.ConnectivityManager
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import actions.PanelFragment
import app.result.MainActivityResultHandler
import listeners.StatusClickListener
import listeners.StatusLongClickListener
import receivers.NetworkChangeCallback
import receivers.SystemEventReceiver
import utils.PanelUtils
import java.util.Date

class MainActivity : AppCompatActivity() {
  companion object {
    /**
     * Holds the wall-clock millis of the latest onCreate. It sits in the companion, so other code
     * can read it without an instance.
     */
    var startTime: Long = 0
    val defaultMode = Configuration.UI_MODE_NIGHT_UNDEFINED
  }

  lateinit var networkCallback: NetworkChangeCallback
  var title: String = ""
  var selectedIndex: Int = -1
  var imageFileName: String = ""

  /**
   * Replaces whatever is in the container with id 200. It only works after onCreate has called
   * setContentView, which adds that container.
   */
  fun showFragment(f: Fragment) {
    val transaction = supportFragmentManager.beginTransaction()
    transaction.replace(200, f)
    transaction.commit()
  }
  /**
   * Result launchers must be registered before the activity starts, so they are property
   * initializers. The handlers differ only by the second argument, 0 here and 1 for permissions.
   */
  val shortcutLauncher =
    registerForActivityResult(ActivityResultContracts.GetContent(), MainActivityResultHandler(this, 0))
  private val appReceiver =
    SystemEventReceiver(0)
  private val packageReceiver =
    SystemEventReceiver(2)
  // only needed below Android O
  private val shortcutReceiver =
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
      SystemEventReceiver(1) else null
  val permissionLauncher =
    registerForActivityResult(ActivityResultContracts.RequestPermission(), MainActivityResultHandler(this, 1))

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // design main view
    // - container (LinearLayout vertical)
    //   - appspanel_container
    //   - txtstatus
    val container = LinearLayout(this)
    // The ids 100, 200 and 300 are hard-coded. 200 is used by showFragment and 300 by
    // setStatusText, so they must stay in step.
    container.id = 100
    container.setLayoutParams(LinearLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
    container.orientation = LinearLayout.VERTICAL
    val appspanelContainer = LinearLayout(this)
    // A height of 0 with weight 1 gives the panel all the height left after the wrap-content
    // status line.
    appspanelContainer.setLayoutParams(LinearLayout.LayoutParams(MATCH_PARENT, 0, 1f))
    appspanelContainer.id = 200
    container.addView(appspanelContainer)
    val txtStatus = PanelUtils.createTextView(this)
    txtStatus.setLayoutParams(LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT))
    txtStatus.gravity = Gravity.CENTER
    txtStatus.textSize = 20f
    txtStatus.setOnClickListener(
      StatusClickListener(txtStatus, this))
    txtStatus.setOnLongClickListener(
      StatusLongClickListener(txtStatus, this))
    txtStatus.id = 300
    container.addView(txtStatus)
    setContentView(container)
    showFragment(PanelFragment())
    registerReceiver(appReceiver, appReceiver.filter())
    registerReceiver(packageReceiver, packageReceiver.filter())
    if (shortcutReceiver != null) {
      registerReceiver(shortcutReceiver, shortcutReceiver.filter())
    }
    startTime = Date().getTime()
    // registerDefaultNetworkCallback needs API 24. networkCallback is a lateinit set only here,
    // and onDestroy repeats this check so it never touches it uninitialized.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      networkCallback = NetworkChangeCallback(this)
      val connectivityManager =
        getSystemService(Context.CONNECTIVITY_SERVICE)
          as ConnectivityManager
      connectivityManager.registerDefaultNetworkCallback(networkCallback)
    }
  }
  /**
   * Cleanup runs before super.onDestroy and mirrors the conditions used in onCreate.
   */
  override fun onDestroy() {
    unregisterReceiver(appReceiver)
    unregisterReceiver(packageReceiver)
    if (shortcutReceiver != null) {
      unregisterReceiver(shortcutReceiver)
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      val connectivityManager =
        getSystemService(Context.CONNECTIVITY_SERVICE)
          as ConnectivityManager
      connectivityManager.unregisterNetworkCallback(networkCallback)
    }
    super.onDestroy()
  }
  public fun setStatusText(text: String) {
    // The !! throws if the layout has not been set, so call this only after onCreate.
    val status = findViewById<TextView>(300)!!
    status.setText(text)
  }
  /**
   * Back never leaves the launcher; it swaps in a fresh PanelFragment instead.
   */
  override fun onBackPressed() {
    showFragment(PanelFragment())
  }

}
