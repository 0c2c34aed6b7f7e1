// Stand-in for a shortened androidx.appcompat name: asks the system UI to show the recent apps
// through the status bar service, reached by reflection. A failure is printed and ignored.
package androidx.appcompat.widget;

import android.content.Context;
import android.os.IBinder;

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
        try {
            Class<?> serviceManager = Class.forName("android.os.ServiceManager");
            IBinder binder = (IBinder) serviceManager.getMethod("getService", String.class)
                    .invoke(null, "statusbar");
            Class<?> statusBarService = Class.forName("com.android.internal.statusbar.IStatusBarService");
            Object service = Class.forName("com.android.internal.statusbar.IStatusBarService$Stub")
                    .getMethod("asInterface", IBinder.class).invoke(null, binder);
            Method toggle = statusBarService.getMethod("toggleRecentApps");
            toggle.setAccessible(true);
            toggle.invoke(service);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
