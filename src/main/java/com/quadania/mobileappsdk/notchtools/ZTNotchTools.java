package com.quadania.mobileappsdk.notchtools;

import android.app.Activity;
import android.content.res.Resources;
import android.view.Window;
import android.view.WindowManager;

/** Full-screen pages on phones with a notch or a status bar. */
public class ZTNotchTools {
    private static final ZTNotchTools fullScreenTools = new ZTNotchTools();

    public static ZTNotchTools getFullScreenTools() {
        return fullScreenTools;
    }

    /** The page takes the whole screen without the status bar, and stays out of the notch. */
    public void fullScreenDontUseStatus(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /** The height of the status bar, which the notch lies in, in pixels. */
    public int getStatusHeight(Window window) {
        Resources resources = window.getContext().getResources();
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id == 0 ? 0 : resources.getDimensionPixelSize(id);
    }
}
