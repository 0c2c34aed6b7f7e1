/*
 * An accessibility service with no event handling; it exposes its connected instance through the
 * companion so other code can perform global actions on it.
 */
package com.caltano.flauncher.EXT

import android.accessibilityservice.AccessibilityService
import android.content.Intent
import android.view.accessibility.AccessibilityEvent

/** Performs the global actions of access# entries; instance is set while the service is connected. */
class MyAccessibilityService : AccessibilityService() {
  companion object {
    var instance: MyAccessibilityService? = null
  }

  override fun onServiceConnected() {
    super.onServiceConnected()
    instance = this
  }

  override fun onUnbind(intent: Intent?): Boolean {
    // Cleared on unbind, so a null instance means no service is connected.
    instance = null
    return super.onUnbind(intent)
  }

  override fun onAccessibilityEvent(event: AccessibilityEvent?) {}

  override fun onInterrupt() {}
}
