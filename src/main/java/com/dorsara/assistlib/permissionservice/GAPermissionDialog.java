/*
 * Shows a full-screen, transparent dialog that names the permissions about to be requested and
 * explains each one. The names, titles and explanations come from three parallel string arrays in
 * the app resources. The constructor sets the window and cancel behaviour, onCreate inflates the
 * layout and fills in the texts, and updateView decides whether anything is shown at all. Every
 * way the dialog closes goes through the overridden dismiss, which then calls the DismissCallBack.
 * PermissionActivity uses that callback to start the system permission request.
 */
package com.dorsara.assistlib.permissionservice;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.quadania.mobileappsdk.common.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

@Keep
public class GAPermissionDialog extends Dialog {
    public static final String TAG = "GAPermissionDialog";
    private TextView evvenia_base_id_permission_tv_title, evvenia_base_id_permission_tv_content;
    /**
     * Replaced by the constructor argument, which may be null; updateView treats null like an
     * empty list.
     */
    private List<String> permissionsList = new ArrayList<>();
    
    private String appName = "";
    private String tipsOne = "想访问您的";
    private String tipsTwo = "权限";
    /**
     * These are parallel arrays: keys[j] is a permission name, titles[j] its short label and
     * contents[j] its explanation. The three arrays must keep the same order and length.
     */
    private String[] titles;
    private String[] contents;
    private String[] keys;
    private DismissCallBack dismissCallBack;
    private Context context;

    public GAPermissionDialog(@NonNull Context context, List<String> permissionsList, DismissCallBack dismissCallBack) {
        super(context);
        this.context = context;
        this.permissionsList = permissionsList;
        this.dismissCallBack = dismissCallBack;
        // Window features must be requested before content is set, and onCreate sets the content
        // later, so this call belongs in the constructor.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The back key and touches outside cannot close the dialog. It closes only through the
        // confirm button or the automatic dismiss paths, and all of them run the callback.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Hides the status and navigation bars each time the dialog starts, with a stable layout
        // so the content does not shift when the bars appear.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        setContentView(ResourceUtil.getLayoutId(context,"evvenia_base_layout_dialog_permission"));
        // If the label cannot be read, appName stays empty and the title shows a pair of empty
        // quotes.
        try {
            appName = getAppName(getContext());
        } catch (Throwable e) {

        }
        // Any failure while loading resources or views closes the dialog once show has made it
        // showing (a dismiss inside onCreate would be ignored). Through dismiss this still
        // triggers the callback, so the permission request goes ahead without the explanation.
        try {
            initPromptView();
        } catch (Throwable e) {
            getWindow().getDecorView().post(this::dismiss);
        }

    }

    private void initPromptView() {
        
        tipsOne = context.getString(ResourceUtil.getStringId(context, "evvenia_base_string_permission_tips_one"));
        tipsTwo = context.getString(ResourceUtil.getStringId(context, "evvenia_base_string_permission_tips_two"));
        titles = getContext().getResources().getStringArray(getContext().getResources().getIdentifier(
                "evvenia_base_string_permission_title", "array", getContext().getPackageName()));
        contents = getContext().getResources().getStringArray(getContext().getResources().getIdentifier(
                "evvenia_base_string_permission_value", "array", getContext().getPackageName()));
        keys = getContext().getResources().getStringArray(getContext().getResources().getIdentifier(
                "evvenia_base_string_permission_name", "array", getContext().getPackageName()));
        evvenia_base_id_permission_tv_title = findViewById(ResourceUtil.getId(GAPermissionDialog.this.context, "evvenia_base_id_permission_tv_title"));
        evvenia_base_id_permission_tv_content = findViewById(ResourceUtil.getId(GAPermissionDialog.this.context, "evvenia_base_id_permission_tv_content"));
        evvenia_base_id_permission_tv_content.setMovementMethod(ScrollingMovementMethod.getInstance());
        Button button = findViewById(ResourceUtil.getId(GAPermissionDialog.this.context, "evvenia_base_id_permission_btn_confirm"));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GAPermissionDialog.this.dismiss();
            }
        });
        updateView();
    }

    /**
     * 更新授权管理界面内容
     */
    private void updateView() {
        // Stays true unless at least one requested permission matches a key. If it stays true, the
        // dialog closes itself as soon as show has made it showing.
        boolean dismiss = true;
        StringBuilder titleMsg = new StringBuilder();
        StringBuilder contentMsg = new StringBuilder();
        if (permissionsList != null && permissionsList.size() > 0) {
            for (int i = 0; i < permissionsList.size(); i++) {
                String permission = permissionsList.get(i);
                // Each permission is compared against every key, so a permission listed twice
                // appears twice and one with no matching key is left out. Example: for [A, B]
                // where only A matches keys[2], the title becomes the quoted app name, then
                // tipsOne, titles[2] and tipsTwo, and the content is contents[2].
                for (int j = 0; j < keys.length; j++) {
                    if (permission.equals(keys[j])) {
                        dismiss = false;
                        // A separator goes before every entry except the first: 、 between titles
                        // and a newline between explanations.
                        if (titleMsg.length() != 0) {
                            titleMsg.append("、");
                            contentMsg.append("\n");
                        }
                        titleMsg.append(titles[j]);
                        contentMsg.append(contents[j]);
                    }
                }
            }
        }
        evvenia_base_id_permission_tv_title.setText("\"" + appName + "\"" + tipsOne + titleMsg + tipsTwo);
        evvenia_base_id_permission_tv_content.setText(contentMsg);
        if (dismiss) {
            getWindow().getDecorView().post(this::dismiss);
        }
    }


    /**
     * The callback runs after the window is dismissed, once on every call to dismiss.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        dismissCallBack.dismiss();
    }

    public interface DismissCallBack {
        void dismiss();
    }

    /**
     * Returns the application's label, an empty string if the package cannot be found, or null if
     * the package manager returns no info.
     */
    public static String getAppName(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    context.getPackageName(), 0);
            String appName = packageInfo == null ? null : packageInfo.applicationInfo.loadLabel(packageManager).toString();
            return appName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }
}
