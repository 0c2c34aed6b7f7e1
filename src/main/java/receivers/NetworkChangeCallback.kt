/*
 * Turns connectivity changes into commands by running fixed event opcodes through a new
 * CommandRunner each time.
 */
package receivers

import actions.CommandRunner
import android.net.ConnectivityManager
import android.net.Network
import com.caltano.flauncher.UI.MainActivity

/** Runs NETWORK_ON when a network becomes available and NETWORK_OFF when it is lost. */
class NetworkChangeCallback(val activity: MainActivity) : ConnectivityManager.NetworkCallback() {
  override fun onAvailable(network: Network) {
    CommandRunner(activity).execute("NETWORK_ON")
  }

  override fun onLost(network: Network) {
    CommandRunner(activity).execute("NETWORK_OFF")
  }
}
