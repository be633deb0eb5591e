package com.quadania.mobileappsdk.common;

import android.content.Context;

/**
 * Looks up the SDK's resources by name in the host app's package; 0 when there is none.
 */
public class ResourceUtil {
    private static int get(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getId(Context context, String name) {
        return get(context, name, "id");
    }

    public static int getLayoutId(Context context, String name) {
        return get(context, name, "layout");
    }

    public static int getStringId(Context context, String name) {
        return get(context, name, "string");
    }

    public static int getColorId(Context context, String name) {
        return get(context, name, "color");
    }

    /** The colour resource as #RRGGBB, the form an HTML font color attribute reads. */
    public static String getHtmlColor(Context context, String name) {
        return String.format("#%06X", 0xFFFFFF & context.getResources().getColor(getColorId(context, name)));
    }

    public static int getDrawableId(Context context, String name) {
        return get(context, name, "drawable");
    }

    public static int getStyleId(Context context, String name) {
        return get(context, name, "style");
    }
}
