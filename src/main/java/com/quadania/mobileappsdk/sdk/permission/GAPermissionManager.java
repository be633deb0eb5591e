/*
 * Decides whether to show the permission explanation dialog and reports the outcome as a type-81
 * message. showPermissionView reads the comma-separated permissions from the caller's map. If the
 * user-info switch is anything other than "1", it replies at once with the original string.
 * Otherwise getShowPermissions filters the list, and a non-empty result opens GAPermissionDialog,
 * whose dismiss sends the same reply. Filtering depends on a second user-info flag and on a string
 * saved in ZTSharedPrefs that holds the permissions already shown.
 */
package com.quadania.mobileappsdk.sdk.permission;

import android.text.TextUtils;
import android.util.Log;

import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ZTMessage;
import com.quadania.mobileappsdk.common.ZTSharedPrefs;
import com.quadania.mobileappsdk.log.GiantSDKLog;

import java.util.Map;

import org.json.JSONObject;

public class GAPermissionManager {

    public static final String CONFIG_PERMISSION_SWITCH = "config.permission.switch";

    public static final String CONFIG_PERMISSION_ONCE = "config.permission.once";

    private static String TAG = "giant";

    public static final String UPDATE_PERMISSION_CONFIG = "update_permission_config";

    public static void updatePermissionConfig(String permissions){
        ZTSharedPrefs.putPair(IZTLibBase.getInstance().getContext(), UPDATE_PERMISSION_CONFIG, permissions);
    }

    /**
     * Any error while reading the stored value yields the empty string, which getShowPermissions
     * treats as "nothing shown yet".
     */
    public static String getPermissionConfig(){
        String permissions = "";
        try {
            permissions = ZTSharedPrefs.getString(IZTLibBase.getInstance().getContext(), UPDATE_PERMISSION_CONFIG);
        }catch (Throwable e){
        }
        return permissions;
    }

    /**
     * 展示提示框
     */
    public static void showPermissionView(Map<String, String> map){
        if (map != null && !TextUtils.isEmpty(map.get("permissions"))){
            String isShow = "0";
            try {
                // If the user info cannot be read, isShow stays "0" and the dialog is skipped.
                isShow = IZTLibBase.getUserInfo().get(CONFIG_PERMISSION_SWITCH);
            }catch (Throwable e){
            }

            try {
                String originalPermissions = map.get("permissions");
                // Only the exact text "1" turns the dialog on. Null, empty and other values all
                // reply immediately.
                if (TextUtils.isEmpty(isShow) || !"1".equals(isShow)) {
                    sendMsg(originalPermissions);
                    return;
                }
                GiantSDKLog.getInstance().i("Permissions","showPermissionView:originalPermissions-" + originalPermissions);
                String permissions = getShowPermissions(originalPermissions);
                GiantSDKLog.getInstance().i("Permissions","showPermissionView:Permissions-" + permissions);
                if (TextUtils.isEmpty(permissions)){
                    sendMsg(originalPermissions);
                    return;
                }
                // The dialog gets the filtered keys as an array for display and the unfiltered
                // string for its reply.
                GAPermissionDialog mPermissionDialog = new GAPermissionDialog(IZTLibBase.getInstance().getContext(), permissions.split(","), originalPermissions);
                mPermissionDialog.show();
            }catch (Throwable e){
                // Any failure while filtering, building or showing the dialog replies with an
                // empty string, not the original list.
                sendMsg("");
            }

        }else {
            sendMsg("");
            Log.e(TAG, "showPermissionView map ==null" + "& permissions ==null");
        }
    }

    /**
     * The once flag being missing or "1" returns every permission each time. Otherwise only
     * permissions not yet saved are returned, and those are added to the saved string. Example:
     * saved "A,B", request "A,C". C is new, so the saved string becomes "C,A,B" and "C" is
     * returned. A request of only "A" returns "".
     */
    public static String getShowPermissions(String permissions){
        try {
            String once = "1";
            try {
                // If the lookup throws, once stays "1" and the full list is returned.
                once = IZTLibBase.getUserInfo().get(CONFIG_PERMISSION_ONCE);
            }catch (Throwable e){
            }
            if (TextUtils.isEmpty(once) || "1".equals(once)){
                return permissions;
            }
            String[] split = permissions.split(",");
            String permissionConfig = getPermissionConfig();
            if (TextUtils.isEmpty(permissionConfig)){
                updatePermissionConfig(permissions);
                return permissions;
            }
            StringBuilder builder = new StringBuilder();
            for (String s_temp : split) {
                // This is a substring test on the saved text, so a permission contained in a
                // longer saved entry counts as already shown.
                if (!permissionConfig.contains(s_temp)) {
                    builder.append(s_temp).append(",");
                }
            }
            String suggestPermission = builder.toString();
            if (!TextUtils.isEmpty(suggestPermission)) {
                updatePermissionConfig(builder.toString() + permissionConfig);
                // The trailing comma left by the loop is removed before the list is returned.
                return builder.substring(0, builder.length() - 1);
            }
        }catch (Throwable e){
            // On any error the full request is returned, so the dialog falls back to showing
            // everything.
            return permissions;
        }
        return "";
    }

    /**
     * Maps Android permission-group names to numeric codes held as strings. An unmatched key
     * returns the literal text "null", and a null key throws from the String switch.
     */
    public static String getPermissions(String key){
        switch (key) {
            case "android.permission-group.CALENDAR":
                return "203";
            case "android.permission-group.CAMERA":
                return "206";
            case "android.permission-group.CONTACTS":
                return "207";
            case "android.permission-group.LOCATION":
                return "200";
            case "android.permission-group.MICROPHONE":
                return "205";
            case "android.permission-group.PHONE":
                return "201";
            case "android.permission-group.SENSORS":
                return "199";
            case "android.permission-group.SMS":
                return "204";
            case "android.permission-group.STORAGE":
                return "202";
        }
        return "null";
    }

    /**
     * Sends {"type":"permissions","msg":{"permissions":permission}} with errcode 0 under message
     * id 81. Any failure is swallowed, so the caller gets no sign that nothing was sent.
     */
    public static void sendMsg(String permission){
        try {
            JSONObject json = new JSONObject();
            json.put("type", "permissions");
            JSONObject jsonMsg = new JSONObject();
            jsonMsg.put("permissions", permission);
            json.put("msg", jsonMsg);
            ZTMessage ztMessage = new ZTMessage();
            ztMessage.errcode = 0;
            ztMessage.setJson_obj(json);
            IZTLibBase.getInstance().sendMessage(81, ztMessage);
        }catch (Throwable e){
        }
    }

}
