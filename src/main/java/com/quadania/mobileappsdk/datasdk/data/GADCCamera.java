/*
 * Records camera capabilities: whether any camera exists, whether cameras face direction 0 and
 * direction 1, and whether the flash feature is present. The values are stored as 1 or 0 and
 * computed once per instance; later calls return the filled map.
 */
package com.quadania.mobileappsdk.datasdk.data;

import android.content.Context;
import android.hardware.Camera;
import android.os.Build;

import com.quadania.mobileappsdk.datasdk.internal.GADCHashMap;

public class GADCCamera extends GADCIData {
    public GADCCamera(Context context) {
        super(context);
    }

    @Override
    public GADCHashMap build() {
        if (this.dataMap.size() > 0) {
            return this.dataMap;
        }
        this.dataMap.put("has_camera", Integer.valueOf(Camera.getNumberOfCameras() > 0 ? 1 : 0));
        // Facing value 0 is Camera.CameraInfo.CAMERA_FACING_BACK and 1 is CAMERA_FACING_FRONT.
        boolean hasPrimaryCamera = checkCameraFacing(0);
        this.dataMap.put("has_pre_camera", Integer.valueOf(hasPrimaryCamera ? 1 : 0));
        boolean hasBackCamera = checkCameraFacing(1);
        this.dataMap.put("has_back_camera", Integer.valueOf(hasBackCamera ? 1 : 0));
        boolean hasFlash = this.context.getPackageManager().hasSystemFeature("android.hardware.camera.flash");
        this.dataMap.put("has_flash", Integer.valueOf(hasFlash ? 1 : 0));
        return this.dataMap;
    }

    /**
     * Returns true as soon as one camera reports the wanted facing. Below API 9, or after any
     * error reading camera info, it returns false.
     */
    private static boolean checkCameraFacing(int facing) {
        if (getSdkVersion() < 9) {
            return false;
        }
        int cameraCount = Camera.getNumberOfCameras();
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < cameraCount; i++) {
            try {
                Camera.getCameraInfo(i, info);
                if (facing == info.facing) {
                    return true;
                }
            } catch (Throwable th) {
                break;
            }
        }
        return false;
    }

    private static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }
}
