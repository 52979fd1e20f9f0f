/*
 * Resolves names such as R.layout.x by splitting on dots and asking Resources.getIdentifier in the
 * app's own package.
 */
package com.braverel.sdk.utils;

import android.content.Context;

public class ResourceHelper {
    /**
     * 按 "R.type.name" 查找资源id, 找不到时为0
     */
    public static int getIdentifier(Context context, String name) {
        String[] parts = name.split("\\.");
        // Only three parts pass and the first is not checked, so "R.id.x" and "Q.id.x" resolve
        // alike, while "R.id.a.b" gives 0.
        if (parts.length != 3) {
            return 0;
        }
        return context.getResources().getIdentifier(parts[2], parts[1], context.getPackageName());
    }
}
