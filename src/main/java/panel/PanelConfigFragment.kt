/*
 * Shows an editable copy of panel.txt above a monospace reference of the recipe and opcode syntax,
 * and saves the edits whenever the fragment pauses. onCreateView reads the file through PanelUtils
 * into an EditText placed inside a vertical ScrollView, which sits inside a HorizontalScrollView.
 * onPause finds that EditText again by its fixed view id 3, writes its text back and has a
 * CommandRunner load the panel. The id is the only state the two methods share, so nothing is
 * saved unless onCreateView has built the view.
 */
package panel

import actions.CommandRunner
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.ScrollView
import androidx.fragment.app.Fragment
import com.caltano.flauncher.UI.MainActivity
import utils.PanelUtils

public class PanelConfigFragment : Fragment() {
  // Builds the editor for panel.txt together with the opcode reference
  override fun onCreateView(inflater: LayoutInflater,
                 container: ViewGroup?, savedInstanceState: Bundle?): View? {
    // The host must be a MainActivity, because any other activity makes this cast throw.
    if(activity != null)
      (activity as MainActivity).setStatusText("PanelConfig")
    // With no attached activity this block is skipped and the method returns null, so the fragment
    // shows no view.
    activity?.let { activity ->
      val panel = LinearLayout(activity)
      panel.setLayoutParams(
        LinearLayout.LayoutParams(
          LinearLayout.LayoutParams.MATCH_PARENT,
          LinearLayout.LayoutParams.MATCH_PARENT
        )
      )
      panel.setOrientation(LinearLayout.VERTICAL)
      // The scroller and the reference text both get height 0 with weight 1.0, so they split the
      // panel's height equally: a 1200 px panel gives each 600 px.
      val hscroller = HorizontalScrollView(activity)
      hscroller.setLayoutParams(
        LinearLayout.LayoutParams(
          LinearLayout.LayoutParams.MATCH_PARENT,
          0,
          1.0f
        )
      )
      // The colour is in #AARRGGBB form, and alpha 0x90 (144 of 255) makes the black background
      // about 56% opaque.
      hscroller.setBackgroundColor(Color.parseColor("#90000000"))
      val scroller = ScrollView(activity)
      scroller.setLayoutParams(
        LinearLayout.LayoutParams(
          LinearLayout.LayoutParams.MATCH_PARENT,
          LinearLayout.LayoutParams.MATCH_PARENT
        )
      )
      val config = EditText(activity)
      config.setLayoutParams(
        LinearLayout.LayoutParams(
          LinearLayout.LayoutParams.WRAP_CONTENT,
          LinearLayout.LayoutParams.WRAP_CONTENT
        )
      )
      config.setMinimumHeight(50)
      // Setting the minimum width to the full display width keeps the editor at least screen-wide,
      // while longer lines grow past it and are reached through the horizontal scroller.
      config.setMinimumWidth(activity.resources.displayMetrics.widthPixels)
      config.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS)
      // Allows line breaks, so the file is edited as multiline text rather than as a single line.
      config.setSingleLine(false)
      val configText = PanelUtils.readFile(activity as MainActivity, "panel.txt")
      config.setText(configText)
      // The editor is looked up again by this id when saving
      config.setId(3)
      // Nesting the vertical scroller inside the horizontal one lets the editor scroll in both
      // directions.
      scroller.addView(config)
      hscroller.addView(scroller)
      panel.addView(hscroller)
      val denotation = PanelUtils.createTextView(activity)
      denotation.setTypeface(Typeface.MONOSPACE)
      denotation.setLayoutParams(
        LinearLayout.LayoutParams(
          LinearLayout.LayoutParams.WRAP_CONTENT,
          0,
          1.0f
        )
      )
      // Making the text selectable lets the user copy syntax from the reference into the editor.
      denotation.setTextIsSelectable(true)
      // This text is for display only and is not parsed here: "*" marks a numbered opcode, "**"
      // any opcode, and "#" separates the fields of a recipe.
      denotation.setText(
        "OPCODE RECIPE DENOTATIONS:\n\n" +
            "➢ app#*#<package_name>\n" +
            "➢ appinfo#*#<package_name>\n" +
            "➢ dial#*#<phone_number>\n" +
            "➢ call#*#<phone_number>\n" +
            "➢ sms#*#<phone_number>\n" +
            "➢ mail#*#<email_address>\n" +
            "➢ geo#*#<location> (lat,lng)\n" +
            "➢ url#*#<URL>\n" +
            "➢ query#*#<URL_%s> (customized search engine)\n" +
            "➢ sys#*\n" +
            "   ..#accessibility\n" +
            "   ..#apn\n" +
            "   ..#appmgr\n" +
            "   ..#battery\n" +
            "   ..#bluetooth\n" +
            "   ..#data\n" +
            "   ..#data_usage\n" +
            "   ..#date\n" +
            "   ..#dev\n" +
            "   ..#device_info\n" +
            "   ..#display\n" +
            "   ..#home\n" +
            "   ..#ime\n" +
            "   ..#locale\n" +
            "   ..#nfc\n" +
            "   ..#quick_launch\n" +
            "   ..#security\n" +
            "   ..#sound\n" +
            "   ..#storage\n" +
            "   ..#user_dict\n" +
            "   ..#voice_input\n" +
            "   ..#wifi\n" +
            "➢ cmd#*\n" +
            "   ..#torch (toggle flashlight)\n" +
            "   ..#expand_statusbar\n" +
            "   ..#wallpaper\n" +
            "   ..#ringer_mode_[norm/silent/vibrate]\n" +
            "       (e.g. ringer_mode_norm will set phone to ringing mode)\n" +
            "   ..#recents\n" +
            "➢ access#* (use accessibility service)\n" +
            "   ..#notifications\n" +
            "   ..#quick_settings\n" +
            "   ..#lock\n" +
            "   ..#power\n" +
            "   ..#recents\n" +
            "   ..#back\n" +
            "   ..#home\n" +
            "➢ menu#*#**,<name1>;**,<name2>;...\n" +
            "➢ timer#*#<label>[,<minutes>:<seconds>]\n" +
            "\n" +
            "OPCODE DENOTATIONS:\n" +
            "\n" +
            "Gestures Type:\n" +
            "\n" +
            "➢ * (numbered opcode, e.g. your gesture sequences)\n" +
            "\n" +
            "➢ ** (any opcode, e.g. your defined gesture sequences)\n" +
            "\n" +
            "Event Type: \n" +
            "\n" +
            "➢ USB_[IN/OUT] (connect/disconnect to power)\n" +
            "➢ BAT_[LOW/OK] (battery is low or full)\n" +
            "➢ HEADSET_[IN/OUT] (plug status for headset)\n" +
            "➢ BL_HEADSET_[IN/OUT] (plug status for bluetooth headset)\n" +
            "➢ DOCK_[CAR/DESK/LE_DESK/HE_DESK] (dock state)\n" +
            "➢ AIRPLANE_MODE_[ON/OFF] (airplane mode)\n" +
            "➢ SCREEN_[ON/OFF] (screen on off)\n" +
            "➢ NETWORK_[ON/OFF] (network status)\n" +
            "\n" +
            "Multiple Finger Touches Type:\n" +
            "\n" +
            "➢ D duet (2)\n" +
            "➢ T trio (3)\n" +
            "➢ Q quartet (4)\n" +
            "➢ P pentagon (5)\n" +
            "➢ H hexagon (6)\n" +
            "➢ S septilateral (7)\n" +
            "➢ O octagon (8)\n" +
            "➢ N nonagon (9)\n" +
            "➢ F full fingers (10)\n" +
            "\n" +
            "Theoretically, Android system can handle 256 fingers touch; " +
            "actually, it's depends on device hardware support.\n" +
            "\n"
      )
      panel.addView(denotation)
      return panel
    }
    return null
  }

  // Writes the edited text back to panel.txt and reloads the panel
  override fun onPause() {
    // The view is null if onCreateView returned null, and in that case nothing is written or
    // reloaded.
    view?.let { view ->
      val configEditText = view.findViewById<EditText>(3)
      // findViewById returns null when no child has id 3, and then the save is skipped.
      if (configEditText != null) {
        val configText = configEditText.getText().toString()
        PanelUtils.writeFile(configEditText.getContext(), "panel.txt", configText)
        val runner =
          CommandRunner(configEditText.getContext())
        // The panel is loaded only after writeFile has run, so the reload happens after the new
        // text is stored.
        runner.loadPanel()
      }
    }
    // The superclass pause runs last, after the save and reload are done.
    super.onPause()
  }
}
