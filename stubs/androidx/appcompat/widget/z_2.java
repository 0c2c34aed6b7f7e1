// Stand-in for a shortened androidx.appcompat name: asks the system UI to show the recent apps
// through the status bar service, reached by reflection. A failure is printed and ignored.
package androidx.appcompat.widget;

import android.content.Context;

import java.lang.reflect.Method;

public final class z_2 implements Runnable {
    private final Context context;
    private final int kind;

    public z_2(Context context, int kind) {
        this.context = context;
        this.kind = kind;
    }

    @Override
    public void run() {
        Object service = context.getSystemService("statusbar");
        if (service != null) {
            try {
                Class<?> statusbarManager = Class.forName("android.app.StatusBarManager");
                Method toggle = statusbarManager.getMethod("toggleRecentApps");
                toggle.setAccessible(true);
                toggle.invoke(service);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
