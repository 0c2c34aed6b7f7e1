/*
 * Reads action definitions from panel.txt into a list that every instance shares, then turns an
 * opcode into Android actions: intents, system services, accessibility global actions, the torch,
 * the ringer, device-admin locking, and tasks posted to the main thread. Constructing a
 * CommandRunner reloads that list before it creates its DeviceState, so a new instance replaces
 * whatever entries an earlier one loaded. execute scans the list, branches on the type of each
 * entry whose opCode matches, and reads cmd as that type's argument. DeviceState carries torch
 * state and the open camera between calls and is handed to the dialog and menu tasks.
 */
package actions

import android.Manifest
import android.accessibilityservice.AccessibilityService.GLOBAL_ACTION_BACK
import android.accessibilityservice.AccessibilityService.GLOBAL_ACTION_HOME
import android.accessibilityservice.AccessibilityService.GLOBAL_ACTION_LOCK_SCREEN
import android.accessibilityservice.AccessibilityService.GLOBAL_ACTION_NOTIFICATIONS
import android.accessibilityservice.AccessibilityService.GLOBAL_ACTION_POWER_DIALOG
import android.accessibilityservice.AccessibilityService.GLOBAL_ACTION_QUICK_SETTINGS
import android.accessibilityservice.AccessibilityService.GLOBAL_ACTION_RECENTS
import android.app.admin.DeviceAdminReceiver
import android.app.admin.DevicePolicyManager
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.LauncherApps
import android.content.pm.PackageManager
import android.hardware.Camera
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraManager
import android.media.AudioManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Process
import android.provider.AlarmClock
import android.provider.Settings

import androidx.core.content.ContextCompat
import androidx.core.net.toUri

import com.caltano.flauncher.EXT.MyAccessibilityService
import com.caltano.flauncher.R
import com.caltano.flauncher.UI.MainActivity

import compat.ShortcutStarter

import device.DeviceState

import app.dialog.DialogToastTask
import app.dialog.MenuEmojiTask

import app.actions.ActionInfo

import utils.PanelUtils

class CommandRunner(val context: Context) {
    /**
     * Holds torchOn and, below API 23, the open Camera between execute calls, so one call can
     * switch the torch on and a later call can switch it off and release it.
     */
    val deviceState: DeviceState

    /**
     * Runs every entry whose opCode equals the argument, not just the first, so duplicate opcodes
     * in panel.txt all fire in file order. It returns true once any entry matched, even when the
     * entry's type or cmd hits no branch and nothing happens. It returns false only if no entry
     * has this opCode. For example, the line geo#7#-11.11,22.34 makes execute("7") start a view
     * intent for geo:-11.11,22.34 and return true.
     */
    fun execute(opCode: String): Boolean {
        var isExecuted = false
        for (panelEntry in panelEntries) {
            if (panelEntry.opCode == opCode) {
                val type = panelEntry.type
                val cmd = panelEntry.cmd
                when (type) {
                    "cmd" -> {
                        // Only the three ringer commands set newMode. The mapping to AudioManager
                        // constants happens after this when, so any other cmd leaves newMode empty
                        // and skips the ringer step.
                        var newMode = ""
                        when (cmd) {
                            "wallpaper" -> {
                                // Wraps ACTION_SET_WALLPAPER in a chooser so the user picks which
                                // app sets the wallpaper.
                                val wallpaperIntent = Intent(Intent.ACTION_SET_WALLPAPER)
                                val chooserIntent = Intent(Intent.ACTION_CHOOSER)
                                chooserIntent.putExtra(Intent.EXTRA_INTENT, wallpaperIntent)
                                chooserIntent.putExtra(Intent.EXTRA_TITLE, "set wallpaper")
                                PanelUtils.startActivitySafely(context, chooserIntent)
                            }

                            "ringer_mode_norm" -> newMode = "norm"
                            "ringer_mode_vibrate" -> newMode = "vibrate"
                            "ringer_mode_silent" -> newMode = "silent"
                            "recents" -> {
                                // Posting to the main looper makes RecentAppsTask run on the main
                                // thread whichever thread calls execute.
                                Handler(Looper.getMainLooper()).post(RecentAppsTask(context))
                            }
                            "torch" -> {
                                // Below API 23 the torch uses the old Camera API. Flash support is
                                // looked up in the feature list, the camera is opened once and
                                // kept in deviceState, and torchOn is flipped before it is
                                // applied. Turning on sets FLASH_MODE_TORCH and starts a preview.
                                // Turning off stops the preview, releases the camera and clears
                                // the field, so the next toggle reopens it.
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                                    val pm = context.packageManager
                                    val features = pm.systemAvailableFeatures
                                    for (f in features) {
                                        if (PackageManager.FEATURE_CAMERA_FLASH == f.name) {
                                            if (deviceState.camera == null) deviceState.camera =
                                                Camera.open()
                                            val camera = deviceState.camera
                                            if (camera != null) {
                                                val p = camera.parameters
                                                deviceState.torchOn = !deviceState.torchOn
                                                if (deviceState.torchOn) {
                                                    p.flashMode = Camera.Parameters.FLASH_MODE_TORCH
                                                    camera.parameters = p
                                                    camera.startPreview()
                                                } else {
                                                    p.flashMode = Camera.Parameters.FLASH_MODE_OFF
                                                    camera.parameters = p
                                                    camera.stopPreview()
                                                    camera.release()
                                                    deviceState.camera = null
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    // From API 23, CameraManager.setTorchMode switches the flash
                                    // of the first listed camera id without holding a Camera
                                    // object. torchOn is flipped first and passed as the new
                                    // state, and a CameraAccessException is only printed.
                                    val camManager =
                                        context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
                                    val pm: PackageManager = context.packageManager
                                    if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
                                        try {
                                            val cameraId = camManager.cameraIdList[0]
                                            deviceState.torchOn = !deviceState.torchOn
                                            camManager.setTorchMode(
                                                cameraId,
                                                deviceState.torchOn
                                            )
                                        } catch (e: CameraAccessException) {
                                            e.printStackTrace()
                                        }
                                    }
                                }
                            }

                            "expand_statusbar" -> {
                                // The hidden StatusBarManager method expandNotificationsPanel is
                                // reached by reflection on the statusbar service. A null service
                                // skips the step, and any exception from the lookup or the
                                // invocation is printed and ignored.
                                val service = context.getSystemService("statusbar")
                                if (service != null) {
                                    try {
                                        val statusbarManager = Class.forName("android.app.StatusBarManager")
                                        val expand = statusbarManager.getMethod("expandNotificationsPanel")
                                        expand.isAccessible = true
                                        expand.invoke(service)
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                }
                            }
                        }
                        if (newMode != "") {
                            // newMode can only be norm, vibrate or silent at this point, so the
                            // else branch just falls back to normal ringing.
                            val mode = when (newMode) {
                                "norm" -> AudioManager.RINGER_MODE_NORMAL
                                "vibrate" -> AudioManager.RINGER_MODE_VIBRATE
                                "silent" -> AudioManager.RINGER_MODE_SILENT
                                else -> AudioManager.RINGER_MODE_NORMAL
                            }
                            val am = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
                            am.ringerMode = mode
                        }
                    }

                    "app" -> {
                        // For app and appinfo, cmd holds a package name, as the hints at the
                        // matching indexes in opHints ask.
                        PanelUtils.launchApp(context, cmd)
                    }

                    "appinfo" -> {
                        PanelUtils.openAppInfo(context, cmd)
                    }

                    "shortcut" -> {
                        // Below API 26, cmd is an intent URI parsed with no flags. From API 26 it
                        // is package/shortcutId: it is split on every slash, only the first two
                        // fields are used, and the shortcut is started through LauncherApps for
                        // the current user.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                            val shortcutIntent = Intent.parseUri(cmd, 0)
                            PanelUtils.startActivitySafely(context, shortcutIntent)
                        } else {
                            // "package/shortcutId"
                            val cmdFields = cmd.split("/")
                            val launcher =
                                context.getSystemService(Context.LAUNCHER_APPS_SERVICE) as LauncherApps
                            // Only SecurityException, IllegalStateException and
                            // ActivityNotFoundException are caught. Their class name is shown
                            // through DialogToastTask on the main thread, and any other exception
                            // propagates out of execute.
                            var errMsg: String? = null
                            try {
                                ShortcutStarter.startShortcut(
                                    launcher,
                                    cmdFields[0],
                                    cmdFields[1],
                                    Process.myUserHandle(),
                                )
                            } catch (e: SecurityException) {
                                errMsg = "SecurityException"
                            } catch (e: IllegalStateException) {
                                errMsg = "IllegalStateException"
                            } catch (e: ActivityNotFoundException) {
                                errMsg = "ActivityNotFoundException"
                            }
                            if (errMsg != null) {
                                Handler(Looper.getMainLooper())
                                    .post(DialogToastTask(2, deviceState, errMsg))
                            }
                        }
                    }

                    "geo" -> {
                        // geo, sms, mail and dial each put their URI scheme in front of cmd. So
                        // geo with -11.11,22.34 opens geo:-11.11,22.34, and dial with 123 opens
                        // the dialer on tel:123 without placing a call.
                        val gmmIntent = Intent(Intent.ACTION_VIEW, ("geo:$cmd").toUri())
                        PanelUtils.startActivitySafely(context, gmmIntent)
                    }

                    "sms" -> {
                        val smsIntent = Intent(Intent.ACTION_SENDTO, ("smsto:$cmd").toUri())
                        PanelUtils.startActivitySafely(context, smsIntent)
                    }

                    "mail" -> {
                        val mailIntent = Intent(Intent.ACTION_SENDTO, ("mailto:$cmd").toUri())
                        PanelUtils.startActivitySafely(context, mailIntent)
                    }

                    "dial" -> {
                        val dialIntent = Intent(Intent.ACTION_DIAL, ("tel:$cmd").toUri())
                        PanelUtils.startActivitySafely(context, dialIntent)
                    }

                    "call" -> {
                        // ACTION_CALL needs CALL_PHONE. When it is not granted, the permission is
                        // requested through MainActivity's permissionLauncher and this call places
                        // nothing. That path requires context to be a MainActivity.
                        when (ContextCompat.checkSelfPermission(
                            context, Manifest.permission.CALL_PHONE
                        )) {
                            PackageManager.PERMISSION_GRANTED -> {
                                val callIntent = Intent(Intent.ACTION_CALL, ("tel:$cmd").toUri())
                                PanelUtils.startActivitySafely(context, callIntent)
                            }

                            else -> (context as MainActivity).permissionLauncher.launch(
                                Manifest.permission.CALL_PHONE
                            )
                        }
                    }

                    "url" -> {
                        // Unlike the branches above, no scheme is added, so cmd must be a complete
                        // URI.
                        val urlIntent = Intent(Intent.ACTION_VIEW, cmd.toUri())
                        PanelUtils.startActivitySafely(context, urlIntent)
                    }

                    "sys" -> {
                        // Maps a short key to a Settings screen action, except battery, which uses
                        // Intent.ACTION_POWER_USAGE_SUMMARY. An unknown key leaves action empty,
                        // so nothing starts.
                        var action = ""
                        when (cmd) {
                            "wifi" -> action = Settings.ACTION_WIFI_SETTINGS
                            "ime" -> action = Settings.ACTION_INPUT_METHOD_SETTINGS
                            "apn" -> action = Settings.ACTION_APN_SETTINGS
                            "locale" -> action = Settings.ACTION_LOCALE_SETTINGS
                            "dev" -> action = Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS
                            "appmgr" -> action = Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS
                            "quick_launch" -> action = Settings.ACTION_QUICK_LAUNCH_SETTINGS
                            "display" -> action = Settings.ACTION_DISPLAY_SETTINGS
                            "security" -> action = Settings.ACTION_SECURITY_SETTINGS
                            "accessibility" -> action = Settings.ACTION_ACCESSIBILITY_SETTINGS
                            "voice_input" -> action = Settings.ACTION_VOICE_INPUT_SETTINGS
                            "bluetooth" -> action = Settings.ACTION_BLUETOOTH_SETTINGS
                            "storage" -> action = Settings.ACTION_INTERNAL_STORAGE_SETTINGS
                            "home" -> action = Settings.ACTION_HOME_SETTINGS
                            "user_dict" -> action = Settings.ACTION_USER_DICTIONARY_SETTINGS
                            "sound" -> action = Settings.ACTION_SOUND_SETTINGS
                            "device_info" -> action = Settings.ACTION_DEVICE_INFO_SETTINGS
                            "data" -> action = Settings.ACTION_DATA_ROAMING_SETTINGS
                            "date" -> action = Settings.ACTION_DATE_SETTINGS
                            "data_usage" -> action = Settings.ACTION_DATA_USAGE_SETTINGS
                            "battery" -> action = Intent.ACTION_POWER_USAGE_SUMMARY
                            "nfc" -> action = Settings.ACTION_NFC_SETTINGS
                        }
                        if (action != "") {
                            PanelUtils.startActivitySafely(context, Intent(action))
                        }
                    }

                    "access" -> {
                        // Up to API 28, lock goes through DevicePolicyManager. If the
                        // DeviceAdminReceiver component is not an active admin, the add-admin
                        // screen opens with the app name as explanation and the device is not
                        // locked on this call. Otherwise lockNow locks at once.
                        if (cmd == "lock" && Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                            val deviceAdmin = ComponentName(
                                context,
                                DeviceAdminReceiver::class.java
                            )
                            val dpm = context.getSystemService(
                                Context.DEVICE_POLICY_SERVICE
                            ) as DevicePolicyManager
                            if (!dpm.isAdminActive(deviceAdmin)) {
                                val intent = Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN)
                                intent.putExtra(
                                    DevicePolicyManager.EXTRA_DEVICE_ADMIN, deviceAdmin
                                )
                                intent.putExtra(
                                    DevicePolicyManager.EXTRA_ADD_EXPLANATION,
                                    context.resources.getString(R.string.app_name)
                                )
                                context.startActivity(intent)
                            } else {
                                dpm.lockNow()
                            }
                        } else {
                            // Every other access command, and lock from API 29, is sent to the
                            // accessibility service as a global action. A null
                            // MyAccessibilityService.instance makes the safe call do nothing, and
                            // an unknown cmd keeps -1 and is skipped.
                            val service = MyAccessibilityService.instance
                            var action = -1
                            when (cmd) {
                                "back" -> action = GLOBAL_ACTION_BACK
                                "home" -> action = GLOBAL_ACTION_HOME
                                "recents" -> action = GLOBAL_ACTION_RECENTS
                                "notifications" -> action = GLOBAL_ACTION_NOTIFICATIONS
                                "quick_settings" -> action = GLOBAL_ACTION_QUICK_SETTINGS
                                "power" -> action = GLOBAL_ACTION_POWER_DIALOG
                                "lock" -> action = GLOBAL_ACTION_LOCK_SCREEN
                            }
                            if (action != -1) {
                                service?.performGlobalAction(action)
                            }
                        }
                    }

                    "query" -> {
                        // cmd is passed unchanged to DialogToastTask on the main thread; opHints
                        // describes it as a search format containing %s.
                        Handler(Looper.getMainLooper())
                            .post(DialogToastTask(0, deviceState, cmd))
                    }

                    "menu" -> {
                        // "label,opcode;label,opcode;..."
                        val cmdFields = cmd.split(";")
                        // Each pair splits at its first comma only, so an opcode may itself
                        // contain commas. A pair without a comma is skipped as a whole, which
                        // keeps labels and opcodes index-aligned. For Mail,3;Map,4 the labels are
                        // Mail and Map and the opcodes are 3 and 4. An empty result posts no menu.
                        val labels = ArrayList<String>()
                        val opcodes = ArrayList<String>()
                        for (label_opcode_pair in cmdFields) {
                            val pairFields = label_opcode_pair.split(",", limit = 2)
                            if (pairFields.size == 2) {
                                labels.add(pairFields[0])
                                opcodes.add(pairFields[1])
                            }
                        }
                        if (opcodes.isNotEmpty()) {
                            Handler(
                                Looper.getMainLooper()
                            ).post(
                                MenuEmojiTask(
                                    deviceState, opcodes, labels,
                                    0
                                )
                            )
                        }
                    }

                    "timer" -> when {
                        // A cmd containing both a comma and a colon sets a timer; any other cmd
                        // dismisses one.
                        cmd.contains(",") && cmd.contains(":") -> {
                            // set
                            val subCmd = cmd.split(",", limit = 2)
                            // The expected form is name,minutes:seconds, with both numbers parsed
                            // as integers. Tea,3:30 gives timerName Tea, timerVal 3 and 30, and 3
                            // * 60 + 30 = 210 seconds as EXTRA_LENGTH. EXTRA_SKIP_UI asks the
                            // clock app to set the timer without showing its own screen.
                            val timerName = subCmd[0]
                            val minutesAndSeconds = subCmd[1]
                            val timerVal = minutesAndSeconds.split(":", limit = 2)
                            val minutes = timerVal[0].toInt()
                            val secondsPart = timerVal[1].toInt()
                            val seconds = minutes * 60 + secondsPart
                            val timerIntent = Intent(AlarmClock.ACTION_SET_TIMER)
                            timerIntent.putExtra(AlarmClock.EXTRA_MESSAGE, timerName)
                            timerIntent.putExtra(AlarmClock.EXTRA_LENGTH, seconds)
                            timerIntent.putExtra(AlarmClock.EXTRA_SKIP_UI, true)
                            // The split parts, timerVal and subCmd, are also handed to
                            // MenuEmojiTask on the main thread before the timer intent starts.
                            Handler(
                                Looper.getMainLooper()
                            ).post(
                                MenuEmojiTask(
                                    deviceState, timerVal, subCmd,
                                    1
                                )
                            )
                            PanelUtils.startActivitySafely(context, timerIntent)
                        }

                        else                                  -> {
                            // dismiss
                            val timerIntent = Intent(AlarmClock.ACTION_DISMISS_TIMER)
                            // Here the whole cmd is the timer name, stored under the
                            // ALARM_SEARCH_MODE_LABEL key, and the same text is posted to
                            // DialogToastTask.
                            timerIntent.putExtra(AlarmClock.ALARM_SEARCH_MODE_LABEL, cmd)
                            Handler(Looper.getMainLooper())
                                .post(DialogToastTask(1, deviceState, cmd))
                            PanelUtils.startActivitySafely(context, timerIntent)
                        }
                    }
                }
                // Set for each matching entry, whatever its branch did, including an unknown type.
                isExecuted = true
            }
        }
        return isExecuted
    }

    /**
     * Clears the shared list, then rebuilds it from panel.txt, collecting entries in buf and
     * adding them in file order.
     */
    fun loadPanel() {
        panelEntries.clear()
        val appPanelTxt = PanelUtils.readFile(context, "panel.txt")
        val buf: MutableList<ActionInfo> = ArrayList()
        // each line: type#opCode#cmd
        val pattern = "^.+#.+#.*\n".toRegex(RegexOption.MULTILINE)
        // The multiline pattern keeps only lines with text before each of two # signs. Because the
        // pattern demands a trailing newline, a last line without one is not matched. Lines of any
        // other shape are skipped without notice.
        val matches = pattern.findAll(appPanelTxt)
        for (match in matches) {
            val appline = match.value
                .replace("\n", "")
            // limit = 3 keeps any further # inside cmd, so app#1#a#b yields type app, opCode 1 and
            // cmd a#b.
            val fields = appline.split("#", limit = 3)
            val entry = ActionInfo(fields[0], fields[1], fields[2])
            buf.add(entry)
        }
        panelEntries.addAll(buf)
    }

    companion object {
        /**
         * opNames and opHints are parallel arrays of eight: the hint at index i describes the cmd
         * expected for the type at index i. For example, geo at index 5 pairs with the latitude
         * and longitude hint.
         */
        val opNames = arrayOf(
            "app",
            "appinfo",
            "dial",
            "sms",
            "mail",
            "geo",
            "url",
            "query"
        )
        val opHints = arrayOf(
            "need app package name",
            "need app package name",
            "need phone number",
            "need phone number",
            "need e-mail address: xxx@email.com",
            "need latitude and longitude: -11.11,22.34",
            "need web link: http://....",
            "need search engine format: http://search/q?=%s"
        )
        /**
         * Lives in the companion object, so every CommandRunner, including the one each
         * GestureView builds, reads and reloads the same list.
         */
        val panelEntries: MutableList<ActionInfo> = ArrayList()
    }

    /**
     * loadPanel does not use deviceState, so it can run before deviceState is assigned.
     */
    init {
        loadPanel()
        deviceState = DeviceState(context)
    }
}
