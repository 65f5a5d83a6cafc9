// Stand-in for the JPush push SDK, which no registry serves: it only logs the calls, so that the
// launcher starts; no push service runs here.
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

public class JPushInterface {
    private static boolean debugMode;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void init(Context context) {
        Log.d("JPush", "init " + context.getPackageName() + ", debug mode " + debugMode);
    }
}
