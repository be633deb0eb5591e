/* Stand-in for China Unicom's one-key login SDK resource lookup (a sign-in service, not served). */
package com.unicom.xiaowo.login.c;

import android.content.Context;

public class a {
    /** The id of the app's animation of that name. */
    public static int b(Context context, String name) {
        return context.getResources().getIdentifier(name, "anim", context.getPackageName());
    }
}
