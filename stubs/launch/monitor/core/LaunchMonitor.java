package launch.monitor.core;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the outside launch-monitor library (it can't be had here): it counts the app's
 * launches and asks nothing of the user.
 */
public class LaunchMonitor {
    final Context context;

    LaunchMonitor(Context context) {
        this.context = context;
    }

    public static LaunchMonitor with(Context context) {
        return new LaunchMonitor(context);
    }

    public void monitor() {
        android.content.SharedPreferences prefs = context.getSharedPreferences("launch_monitor", Context.MODE_PRIVATE);
        prefs.edit().putInt("launches", prefs.getInt("launches", 0) + 1).apply();
    }

    public static void check(Activity activity) {
    }
}
