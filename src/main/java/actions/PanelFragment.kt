/*
 * Sets the host activity's status text to "Panel", then returns a full-screen GestureView as this
 * fragment's whole content.
 */
package actions

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import com.caltano.flauncher.UI.MainActivity

class PanelFragment: Fragment() {

  override fun onCreateView(
    inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
  ): View? {
    // This guard makes the later activity cast safe from null.
    activity ?: return null
    activity?.let {
      (it as MainActivity).setStatusText("Panel")
    }
    // The cast throws ClassCastException if the host is any activity other than MainActivity.
    return GestureView(activity as MainActivity).apply {
        layoutParams = LinearLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT)
        id = 1
    }
  }
}
