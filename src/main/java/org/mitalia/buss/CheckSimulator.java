/*
 * Treats the device as rooted when an su binary exists at any of a fixed list of paths; the first
 * path found returns true, and no match returns false.
 */
package org.mitalia.buss;

import java.io.File;

public class CheckSimulator {
    private static final String[] SU_PATHS = new String[]{
            "/system/bin/su", "/system/xbin/su", "/system/sbin/su", "/sbin/su",
            "/vendor/bin/su", "/su/bin/su", "/data/local/bin/su", "/data/local/xbin/su"
    };

    /**
     * 存在su文件即视为已root
     */
    public static boolean isRootSystem() {
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
