package actions

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.LinearLayout
import androidx.fragment.app.r_2
import com.caltano.flauncher.UI.MainActivity

class PanelFragment: r_2() {

  override fun s(
    inflater: LayoutInflater, container: ViewGroup?
  ): View? {
    // This guard makes the later g() cast safe from null.
    g() ?: return null
    g()?.let {
      (it as MainActivity).setStatusText("Panel")
    }
    return GestureView((g() as MainActivity)).apply {
        layoutParams = LinearLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT)
        id = 1
    }
  }
}
