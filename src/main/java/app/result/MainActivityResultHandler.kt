/*
 * Handles the results of two kinds of activity request for an activity-like target, and turns
 * input-method content into content a view can receive. In mode 0 a picked content URI is decoded
 * as an image, written as a PNG to app-private storage under the activity's image file name, and
 * the selected list row is redrawn. Any other mode shows a toast for a permission answer.
 * commitContent wraps content committed by an input method as ContentInfoCompat and passes it to
 * the target view, first requesting read permission when the flags ask for it.
 */
package app.result

import android.content.ClipData
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.InputContentInfo
import android.widget.Toast
import androidx.activity.result.ActivityResultCallback
import androidx.core.view.ContentInfoCompat
import androidx.core.view.ViewCompat
import androidx.core.view.inputmethod.InputConnectionCompat
import androidx.core.view.inputmethod.InputContentInfoCompat
import app.list.AppListFragment
import com.caltano.flauncher.UI.MainActivity

public class MainActivityResultHandler<O>(target: KeyEvent.Callback, mode: Int) :
    ActivityResultCallback<O> {
    val target: KeyEvent.Callback
    val mode: Int
    init {
        this.target = target
        this.mode = mode
    }

    // mode 0 handles a picked image, any other mode a permission request result
    override fun onActivityResult(result: O) {
        when (mode) {
            0 -> {
                // Mode 0 requires the target to be a MainActivity; any other type throws
                // ClassCastException here.
                val activity = target as MainActivity
                // A null URI ends the call before anything is saved or redrawn.
                val uri = result as Uri?
                if (uri == null) return
                val inputStream = activity.contentResolver.openInputStream(uri)
                inputStream.use {
                    // A file that does not decode as an image leaves the saved one as it is.
                    val bitmap = BitmapFactory.decodeStream(inputStream) ?: return
                    // Private mode replaces any existing file of that name.
                    val outputStream = activity.openFileOutput(activity.imageFileName, Context.MODE_PRIVATE)
                    outputStream.use {
                        // PNG is lossless, so the quality value of 100 has no effect on the
                        // output.
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream)
                    }
                }

                // The returns inside the use blocks leave onActivityResult itself, so an
                // undecodable file skips this refresh. When the file is written, the fragment with
                // id 200 must exist and be an AppListFragment, or the cast throws.
                val fragment = activity.getSupportFragmentManager()
                    .findFragmentById(200) as AppListFragment
                fragment.adapter.refreshItem(activity.selectedIndex)
            }
            else -> {
                val grant = result as Boolean
                Toast.makeText(
                    target as MainActivity,
                    if (grant) "You granted permission, Try again!"
                    else "You denied permission.",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    fun commitContent(
        inputContentInfo: InputContentInfoCompat,
        flags: Int, opts: Bundle?
    ): Boolean {
        val view = target as View
        var extras: Bundle? = opts
        // Permission is requested only on API 25 and above when the grant flag is set; on older
        // releases the check is false.
        if (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                (flags and InputConnectionCompat.INPUT_CONTENT_GRANT_READ_URI_PERMISSION) != 0
            } else {
                false
            }
        ) {
            try {
                inputContentInfo.requestPermission()
            } catch (e: java.lang.Exception) {
                Log.w(
                    "InputConnectionCompat",
                    "Can't insert content from IME; requestPermission() failed",
                    e
                )
                // Returning false reports that the content was not taken.
                return false
            }
            val contentInfo = inputContentInfo.unwrap() as InputContentInfo
            // The bundle is copied, so the caller's opts is never modified.
            extras = if (opts == null) {
                Bundle()
            } else {
                Bundle(opts)
            }
            extras.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", contentInfo)
        }
        val clip = ClipData(
            inputContentInfo.getDescription(),
            ClipData.Item(inputContentInfo.getContentUri())
        )
        // The source marks the content as coming from an input method. The builder picks its own
        // implementation for the running release.
        val payload = ContentInfoCompat.Builder(clip, ContentInfoCompat.SOURCE_INPUT_METHOD)
        payload.setLinkUri(inputContentInfo.getLinkUri())
        payload.setExtras(extras)

        // performReceiveContent returns the part the view did not consume, so null means
        // everything was accepted and the result is true.
        return ViewCompat.performReceiveContent(view, payload.build()) == null
    }

}
