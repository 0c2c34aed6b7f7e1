/*
 * Toggles the recent-apps screen by looking up StatusBarManager by name and calling its
 * toggleRecentApps method on the object the context returns for the "statusbar" service.
 */
package actions;

import android.content.Context;

import java.lang.reflect.Method;

/**
 * Asks the system UI to show the recent apps through the status bar service, reached by
 * reflection. A failure is printed and ignored.
 */
public final class RecentAppsTask implements Runnable {
    private final Context context;

    public RecentAppsTask(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        // The service is looked up by its raw name; when the context returns null, run does
        // nothing.
        Object service = context.getSystemService("statusbar");
        if (service != null) {
            try {
                Class<?> statusbarManager = Class.forName("android.app.StatusBarManager");
                Method toggle = statusbarManager.getMethod("toggleRecentApps");
                toggle.setAccessible(true);
                // A missing class or method, a refused call or a failure inside the call all
                // throw, and all of them end in the catch below.
                toggle.invoke(service);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
