/*
 * Collects device signals for judging whether the app runs on an emulator: system properties read
 * through reflection, a libhoudini.so file in either system library folder, and a count of absent
 * camera, flash and Bluetooth features. The static checks share no state, and failures become
 * "unKnow" or a partial count instead of exceptions.
 */
package app.device;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.lang.reflect.Method;

public class EmulatorDetector {

    public static String getCpuAbi() {
        return getSystemProperty("ro.product.cpu.abi");
    }

    /**
     * 获取基带版本
     */
    public static String getBasebandVersion() {
        try {
            String gsm = getSystemProperty("gsm.version.baseband");

            if (!TextUtils.isEmpty(gsm)) {
                return gsm;
            }
        } catch (Throwable ex) {
            Log.d("GrashEmulator", "checkFeaturesByBaseBand: " + ex.getMessage());
        }
        // Reached only when the property is empty; if the reflective read failed,
        // getSystemProperty has already returned "unKnow", which is non-empty and so is returned
        // above.
        return "unKnow";
    }

    public static String getSystemProperty(String propName) {
        try {
            Class returnval[] = new Class[2];
            returnval[0] = String.class;
            returnval[1] = String.class;
            Class c = Class.forName("android.os.SystemProperties");
            // SystemProperties is a hidden platform class, so its two-String get(key, default)
            // overload is looked up by reflection and made accessible.
            Method get = c.getDeclaredMethod("get",returnval);
            get.setAccessible(true);
            // The receiver is ignored for a static method, and the empty default means an unset
            // property comes back as an empty string.
            Object pro = get.invoke(c,propName,"");
            return (String) pro;
        } catch (Throwable ex) {
            ex.printStackTrace();
            return "unKnow";
        }
    }

    /**
     * 方案1：检查是否存在关键模拟器文件
     */
    public static boolean hasHoudiniLib(){
        File emulator1 = new File("/system/lib/libhoudini.so");
        File emulator2 = new File("/system/lib64/libhoudini.so");
        return emulator1.exists() || emulator2.exists();
    }

    /**
     * 方案2：检查硬件功能
     * 返回缺少的硬件功能个数:
     * 1.相机, 摄像机
     * 2.相机闪光灯
     * 3.蓝牙
     */
    public static int countEmulatorSignals(Context context){
        int suspectCount = 0;
        try {
            if (!hasCameraFlash(context)) {
                suspectCount++;
            }
            if (!hasCamera(context)) {
                suspectCount++;
            }
            if (!hasBluetooth(context)) {
                suspectCount++;
            }
        }catch (Throwable err){
            Log.d("GrashEmulator", "isSuspectCountCheck: " + err.getMessage());
        }
        return suspectCount;
    }

    /**
     * 判断蓝牙是否可用
     */
    private static boolean hasBluetooth(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH);
    }

    /**
     * 判断摄像头是否可用
     */
    private static boolean hasCamera(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    /**
     * 判断闪光灯是否可用
     */
    private static boolean hasCameraFlash(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }
}
