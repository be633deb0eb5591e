/*
 * Reports free and total space of the data partition and of external storage as decimal strings of
 * bytes, with the external figures set to "0" when that storage is not mounted.
 */
package app.device;

import android.os.Environment;

@SuppressWarnings("deprecation")
public class StorageInfo {

    public static String getExternalFreeSpace() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return "" + Environment.getExternalStorageDirectory().getUsableSpace();
        }
        return "0";
    }

    public static String getDataFreeSpace() {
        // The data directory gets no mount check, so its figures are always read.
        return "" + Environment.getDataDirectory().getUsableSpace();
    }

    public static String getExternalTotalSpace() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return "" + Environment.getExternalStorageDirectory().getTotalSpace();
        }
        return "0";
    }

    public static String getDataTotalSpace() {
        return "" + Environment.getDataDirectory().getTotalSpace();
    }
}
