package com.quadania.mobileappsdk.webview;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.quadania.mobileappsdk.common.ResourceUtil;

/**
 * A menu at the bottom of a page with two choices, the camera on the left and the pictures on the
 * right. Leaving it without a choice (back, a touch outside) tells the callback's dismiss.
 */
public class DialogBottomMenu extends Dialog {
    private final Activity activity;
    private final BottomDialogCallBack callBack;

    public interface BottomDialogCallBack {
        void onClickLeft();

        void onClickRight();

        void dismiss();
    }

    public DialogBottomMenu(Activity activity, BottomDialogCallBack callBack) {
        super(activity);
        this.activity = activity;
        this.callBack = callBack;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setOnCancelListener(dialog -> callBack.dismiss());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(activity, "evvenia_base_dialog_bottom_menu"));
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        findViewById(ResourceUtil.getId(activity, "evvenia_base_id_bottom_menu_left")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                callBack.onClickLeft();
            }
        });
        findViewById(ResourceUtil.getId(activity, "evvenia_base_id_bottom_menu_right")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                callBack.onClickRight();
            }
        });
    }
}
