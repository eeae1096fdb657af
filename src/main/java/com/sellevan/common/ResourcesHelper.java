/*
 * Reads bool, integer and string resources by name from the context's own package.
 */
package com.sellevan.common;

import android.content.Context;

public class ResourcesHelper {

    public static boolean getBoolean(Context ctx, String name) {
        int id = getIdentifier(ctx, "bool", name);
        return ctx.getResources().getBoolean(id);
    }

    public static int getInteger(Context ctx, String name) {
        int id = getIdentifier(ctx, "integer", name);
        return ctx.getResources().getInteger(id);
    }

    public static String getString(Context ctx, String name) {
        int id = getIdentifier(ctx, "string", name);
        return ctx.getResources().getString(id);
    }

    /**
     * getIdentifier returns 0 when no resource has that name and type, and the typed getters then
     * throw Resources.NotFoundException.
     */
    public static int getIdentifier(Context ctx, String type, String name) {
        String packageName = ctx.getPackageName();
        return ctx.getResources().getIdentifier(name, type, packageName);
    }

}
