package com.quadania.mobileappsdk.sdk.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.quadania.mobileappsdk.common.ResourceUtil;

/** A message with one confirm button; the button closes it and tells the callback. */
public class ConfirmDialog extends Dialog {
    private final Context context;
    private final String message;
    private ConfirmDialogCallback dialogCallback;

    public interface ConfirmDialogCallback {
        void onClick(View view);
    }

    public ConfirmDialog(Context context, String message) {
        super(context);
        this.context = context;
        this.message = message;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
    }

    public void setDialogCallback(ConfirmDialogCallback dialogCallback) {
        this.dialogCallback = dialogCallback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(context, "evvenia_base_layout_confirm_dialog"));
        ((TextView) findViewById(ResourceUtil.getId(context, "evvenia_base_id_confirm_tv_message"))).setText(message);
        findViewById(ResourceUtil.getId(context, "evvenia_base_id_confirm_btn_ok")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if (dialogCallback != null) dialogCallback.onClick(view);
            }
        });
    }
}
