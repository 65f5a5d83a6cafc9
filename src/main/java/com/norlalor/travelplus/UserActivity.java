/*
 * Two static helpers that use reflection to set window flags for dark status-bar icons. Each
 * returns true only if every reflective step succeeds. The first reads a flag constant from a
 * layout-params class and passes it to a setExtraFlags method on the window. The second sets or
 * clears one bit in an int field of the window's WindowManager.LayoutParams.
 */
package com.norlalor.travelplus;

import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;

public class UserActivity {

    //小米：MIUI 的状态栏深色图标，没有该接口时返回 false
    public static boolean MIUISetStatusBarLightMode(Window window, boolean dark) {
        try {
            Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            int darkModeFlag = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE").getInt(null);
            window.getClass().getMethod("setExtraFlags", int.class, int.class)
                    .invoke(window, dark ? darkModeFlag : 0, darkModeFlag);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    //魅族：Flyme 的状态栏深色图标，没有该字段时返回 false
    public static boolean FlymeSetStatusBarLightMode(Window window, boolean dark) {
        try {
            WindowManager.LayoutParams lp = window.getAttributes();
            Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
            Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
            darkFlag.setAccessible(true);
            meizuFlags.setAccessible(true);
            int bit = darkFlag.getInt(null);
            int value = meizuFlags.getInt(lp);
            // Only the one bit changes. For example, value 0b100 with bit 0b010 gives 0b110 for
            // dark and stays 0b100 otherwise.
            meizuFlags.setInt(lp, dark ? value | bit : value & ~bit);
            // Edits to the attributes object take effect only once it is handed back to the
            // window.
            window.setAttributes(lp);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
