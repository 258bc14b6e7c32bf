/* Stand-in for the maker's components library (com.fentador.components.utils.AndroidUtil): app process checks. */
package com.fentador.components.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class AndroidUtil {

    private AndroidUtil() {
    }

    /**
     * @return true when a process of the given package is running (as far as ActivityManager shows)
     */
    public static boolean isAppAlive(Context context, String packageName) {
        if (context == null || packageName == null) {
            return false;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            if (packageName.equals(info.processName) || (info.processName != null && info.processName.startsWith(packageName + ":"))) {
                return true;
            }
            if (info.pkgList != null) {
                for (String pkg : info.pkgList) {
                    if (packageName.equals(pkg)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
