/*
 * A full-screen dialog that cannot be cancelled and explains the permissions about to be asked
 * for. The constructor stores the requested keys. onCreate then loads the layout and the app name.
 * initPromptView reads three parallel string arrays from resources, and updateView matches each
 * requested key against the key array to build one heading and one body text. The confirm button,
 * a request with no match and a setup failure all close the dialog through dismiss. dismiss
 * forwards the unfiltered permission string to GAPermissionManager.sendMsg.
 */
package com.quadania.mobileappsdk.sdk.permission;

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
import java.util.Collections;
import java.util.List;

@Keep
public class GAPermissionDialog extends Dialog {

    public static final String TAG = "GAPermissionDialog";

    private TextView evvenia_base_id_permission_tv_title;
    private TextView evvenia_base_id_permission_tv_content;

    private String[] titles;
    private String[] contents;
    private String[] keys;
    private List<String> permissionsList = new ArrayList<>();
    private Context context;
    /**
     * These go around the matched titles to form the heading. initPromptView overwrites both from
     * string resources.
     */
    private String tipsOne = "想访问您的" ,tipsTwo = "权限";
    private String appName = "";
    /**
     * This goes back unchanged on dismiss, whichever keys matched.
     */
    private String originalPermissions = "";

    /**
     * permissions are keys matched against the "evvenia_base_string_permission_name" array;
     * originPermissions is the untouched string passed on when the dialog is dismissed.
     */
    public GAPermissionDialog(@NonNull Context context, String[] permissions, String originPermissions) {
        super(context);
        this.context = context;
        this.originalPermissions = originPermissions;
        // Insertion order is kept, so titles appear in the order the permissions were requested.
        Collections.addAll(permissionsList, permissions);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back presses and outside touches cannot close the dialog. Only the dismiss paths end it,
        // so the result is always reported through dismiss.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));

    }

    @Override
    protected void onStart() {
        super.onStart();
        View subDecor = getWindow().getDecorView();
        // These flags are set again on every start so the status and navigation bars stay hidden
        // while the dialog is visible.
        subDecor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        setContentView(ResourceUtil.getLayoutId(context, "evvenia_base_layout_dialog_permission"));
        try {
            // If this throws, appName stays empty and the heading shows empty quotes.
            appName = getAppName(getContext());
        }catch (Throwable e){
        }

        // A dismiss inside onCreate would be ignored, so it waits until show has made the dialog
        // showing.
        try {
            // A missing resource or an index past the end of the title or value array during
            // updateView lands in this catch.
            initPromptView();
        } catch (Throwable e) {
            getWindow().getDecorView().post(this::dismiss);
        }
    }

    private void initPromptView(){
        tipsOne = context.getString(ResourceUtil.getStringId(context, "evvenia_base_string_permission_tips_one"));
        tipsTwo = context.getString(ResourceUtil.getStringId(context, "evvenia_base_string_permission_tips_two"));

        // The title, value and name arrays are parallel: index j in each describes the same
        // permission. The title and value arrays must be at least as long as the name array.
        titles = getContext().getResources().getStringArray(getContext().getResources().getIdentifier("evvenia_base_string_permission_title",
                "array", getContext().getPackageName()));
        contents = getContext().getResources().getStringArray(getContext().getResources().getIdentifier("evvenia_base_string_permission_value",
                "array", getContext().getPackageName()));
        keys = getContext().getResources().getStringArray(getContext().getResources().getIdentifier("evvenia_base_string_permission_name",
                "array", getContext().getPackageName()));

        evvenia_base_id_permission_tv_title = findViewById(ResourceUtil.getId(context, "evvenia_base_id_permission_tv_title"));
        evvenia_base_id_permission_tv_content = findViewById(ResourceUtil.getId(context, "evvenia_base_id_permission_tv_content"));
        // Long explanations scroll inside the text view instead of growing the dialog.
        evvenia_base_id_permission_tv_content.setMovementMethod(ScrollingMovementMethod.getInstance());

        Button evvenia_base_id_permission_btn_confirm = findViewById(ResourceUtil.getId(context, "evvenia_base_id_permission_btn_confirm"));
        evvenia_base_id_permission_btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        updateView();
    }

    /**
     * Worked example: requested [a, c], key array [a, b, c], titles [T1, T2, T3], values [V1, V2,
     * V3]. This gives title "T1、T3" and content "V1\nV3". The heading becomes the quoted app name
     * + tipsOne + "T1、T3" + tipsTwo.
     */
    private void updateView(){
        StringBuilder title = new StringBuilder();
        StringBuilder content = new StringBuilder();
        boolean hasNo = true;
        if (permissionsList != null && permissionsList.size() > 0){
            for (int i = 0; i < permissionsList.size(); i++) {
                String key = permissionsList.get(i);
                // The inner loop does not stop at the first match. A key listed twice in the
                // resource array, or requested twice, is appended once for each match.
                for (int j = 0; j < keys.length; j++) {
                    if (key.equals(keys[j])){
                        // The separator is added only when a title already exists, so a single
                        // match gets no leading "、" or newline.
                        if (title.length() != 0){
                            title.append("、");
                            content.append("\n");
                        }
                        title.append(titles[j]);
                        content.append(contents[j]);
                        hasNo = false;
                    }
                }
            }
        }
        evvenia_base_id_permission_tv_title.setText("\"" + appName + "\"" + tipsOne + title + tipsTwo);
        evvenia_base_id_permission_tv_content.setText(content);
        // No matching key means there is nothing to show, so the dialog closes as soon as it is
        // showing and sends the result.
        if (hasNo){
            getWindow().getDecorView().post(this::dismiss);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // The reply is sent on every dismiss call, after the window is closed.
        GAPermissionManager.sendMsg(originalPermissions);
    }

    /**
     * 获取应用名称
     */
    public static String getAppName(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            if (packageInfo == null) {
                return null;
            }
            return packageInfo.applicationInfo.loadLabel(packageManager).toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

}
