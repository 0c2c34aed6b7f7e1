/*
 * Builds the app list screen: a vertical layout with a four-column grid of apps on top and, below
 * it, a horizontally scrolling strip of index tabs, one per run of consecutive apps whose labels
 * share a first character. The grid's adapter wraps AppManager.apps, and a touch helper attaches a
 * drag callback that works on that adapter and an AppManager. Each tab's ActionClickListener gets
 * the app list, the grid and the tab itself.
 */
package app.list

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.actions.ActionClickListener
import app.actions.AppManager
import app.recycler.AppTouchHelper
import com.caltano.flauncher.UI.MainActivity
import drag.AppDragCallback
import utils.PanelUtils

class AppListFragment: Fragment() {
  companion object {
    const val DEFAULT_INDEX = 0
  }
  /**
   * Assigned inside onCreateView; reading it before then throws
   * UninitializedPropertyAccessException.
   */
  lateinit var adapter: AppAdapter

  override fun onCreateView(
    inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
  ): View? {
    // If activity is null, no status is set and no view is built.
    activity?.let {
      (it as MainActivity).setStatusText("AppListConfig")
    }
    return activity?.let {
      val screenWidth = it.resources.displayMetrics.widthPixels
      val manager = AppManager(it as MainActivity)
      val apps = AppManager.apps
      // This return leaves onCreateView directly from inside the inline let lambda.
      return LinearLayout(it).apply {
        layoutParams = LinearLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT)
        orientation = LinearLayout.VERTICAL
        // Declared here so tab listeners built inside the scroll view can capture the grid; it is
        // assigned before the tab loop runs.
        lateinit var recyclerView: RecyclerView
        val scrollView = HorizontalScrollView(it).apply {
          layoutParams = LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
          id = 5
          val linearLayout = LinearLayout(it).apply {
            layoutParams = LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
            adapter = AppAdapter(apps)
            recyclerView = RecyclerView(it, null).apply {
              // Zero height with weight 1 makes the grid take all vertical space the tab strip
              // leaves, and its width is the screen width plus 5 pixels.
              layoutParams =
                LinearLayout.LayoutParams(screenWidth + 5, 0, 1F)
              layoutManager = GridLayoutManager(it, 4)
              id = 2
              adapter = this@AppListFragment.adapter
              AppTouchHelper(AppDragCallback(this@AppListFragment.adapter, manager)).attach(this)
            }
            // one index tab per run of labels sharing a first character
            apps.forEachIndexed { i, app ->
              val initialLetter = app.label[0]
              // For labels Alpha, Apex, Beta, tabs are added only at indexes 0 (A) and 2 (B).
              if (i == DEFAULT_INDEX || (i > DEFAULT_INDEX && apps[i - 1].label[0] != initialLetter)) addView(
                PanelUtils.createTextView(it).apply {
                  layoutParams = LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
                  textSize = 20F
                  text = PanelUtils.toIndexLabel(app.label.substring(0, 1))
                  setOnClickListener(
                    ActionClickListener(
                      apps, recyclerView, this, 1
                    )
                  )
                })
            }
          }
          addView(linearLayout)
        }
        // Adding the grid first places the tab strip below it.
        addView(recyclerView)
        addView(scrollView)
      }
    }
  }
}
