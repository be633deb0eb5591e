/*
 * Shows a full-screen dialog with a transparent background that blocks play with an anti-addiction
 * notice and offers one action, switching account. Back presses and outside taps do not close it.
 * The caller sets the variant with setType before the dialog is first shown, because onCreate
 * reads type once to choose which panel to show and what text to fill. Type 5, the default, fills
 * the local prompt, type 9 fills the channel prompt, and any other value leaves both panels as the
 * layout inflates them. The layout choice and the panel size follow IZTLibBase's landscape flag,
 * and every dismiss clears GAAntiAddictionApi.isShowing.
 */
package com.quadania.mobileappsdk.sdk.antiaddiction;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ResourceUtil;

/**
 * 游戏强制防沉迷弹窗
 */
@Keep
public class GAAntiAddictionForceDialog extends Dialog {
    public static final String TAG = "GAAntiAddictionDialog";
    /**
     * Kept so that onCreate can resolve layouts, ids, strings and colours by name through
     * ResourceUtil.
     */
    private Context context;
    /**
     * Read only in onCreate, so a change made after the dialog's first show does not alter the
     * content already built.
     */
    private int type = 5;

    public GAAntiAddictionForceDialog(Context context) {
        super(context);
        this.context = context;
        // The title feature has to be requested before any content view is set, which is why this
        // is done in the constructor and not in onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // With both cancel paths off, the dialog closes only through the switch button's handler
        // or an explicit dismiss call.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs each time the dialog starts, so the status and navigation bars stay hidden over the
        // game even after the system has shown them again.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    /**
     * Call this before show(), because the first show runs onCreate, which reads this value.
     */
    public void setType(int type) {
        this.type = type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // Layouts are looked up by resource name at runtime, and the "_p" layout is used when the
        // SDK is not in landscape mode.
        if (IZTLibBase.getInstance().isLandscape()) {
            window.setContentView(ResourceUtil.getLayoutId(context, "evvenia_base_layout_antiaddiction_force"));
        } else {
            window.setContentView(ResourceUtil.getLayoutId(context, "evvenia_base_layout_antiaddiction_force_p"));
        }
        window.setBackgroundDrawable(new ColorDrawable(0));
        WindowManager windowManager = window.getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        WindowManager.LayoutParams attributes = window.getAttributes();
        // The window fills the screen, so the transparent area around the panel covers the game
        // and takes the touches outside the panel.
        attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(attributes);

        LinearLayout lin = window.findViewById(ResourceUtil.getId(context, "evvenia_base_id_antiaddiction_root_lin"));
        if (IZTLibBase.getInstance().isLandscape()) {
            // Sizes follow the longer and shorter sides, whichever way the metrics report them. In
            // landscape, 1920x1080 gives a panel of 1536x972, and if the metrics report 1080x1920
            // the swapped branch still gives 1536x972.
            if (dm.widthPixels > dm.heightPixels) {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) (dm.widthPixels * 0.80), (int) (dm.heightPixels * 0.9));
                lin.setLayoutParams(layoutParams);
            } else {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) (dm.heightPixels * 0.80), (int) (dm.widthPixels * 0.9));
                lin.setLayoutParams(layoutParams);
            }
        } else {
            if (dm.widthPixels > dm.heightPixels) {
                // In portrait the panel is 94% of the short side wide and 65% of the long side
                // tall, so 1080x1920 gives 1015x1248 after truncation to int.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) (dm.heightPixels * 0.94), (int) (dm.widthPixels * 0.65));
                lin.setLayoutParams(layoutParams);
            } else {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) (dm.widthPixels * 0.94), (int) (dm.heightPixels * 0.65));
                lin.setLayoutParams(layoutParams);
            }
        }
        Button btnSwitch = findViewById(ResourceUtil.getId(context, "evvenia_base_id_antiaddiction_btn_switch"));
        btnSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If a switch-account feature is present the account is switched, otherwise the
                // user is logged out, and the dialog closes in both cases.
                if (IZTLibBase.getInstance().isHasSwitchAccountQuadaNia())
                    IZTLibBase.getInstance().switchAccountQuadaNia();
                else
                    IZTLibBase.getInstance().logoutQuadania();
                dismiss();
            }
        });

        LinearLayout rl_channel = findViewById(ResourceUtil.getId(context, "evvenia_base_id_antiaddiction_rl_channel"));
        RelativeLayout rl_common = findViewById(ResourceUtil.getId(context, "evvenia_base_id_antiaddiction_rl_ga"));
        // The local prompt is HTML. The two durations are coloured with the colour resource,
        // written as #RRGGBB for the font color attribute.
        if (5 == type) {//本地防沉迷弹窗
            rl_common.setVisibility(View.VISIBLE);
            rl_channel.setVisibility(View.GONE);

            TextView tvPrompt = window.findViewById(ResourceUtil.getId(context, "evvenia_base_id_antiaddiction_tv_prompt"));
            String txt_policy2 = context.getString(ResourceUtil.getStringId(context, "evvenia_base_string_antiaddiction_policy2"));
            String txt_deepen_color = ResourceUtil.getHtmlColor(context, "evvenia_base_color_antiaddiction_prompt_deepentext");
            String txt_policy3 = context.getString(ResourceUtil.getStringId(context, "evvenia_base_string_antiaddiction_policy3"));
            // The durations are literal strings, placed after the policy3 and policy4 texts and
            // rendered in the highlight colour.
            String txt_3hour = "3小时";
            String txt_policy4 = context.getString(ResourceUtil.getStringId(context, "evvenia_base_string_antiaddiction_policy4"));
            String txt_1_5hour = "1.5小时";
            String txt_force = String.format("%s<br>%s<font color='%s'>%s</font><br>%s<font color='%s'>%s</font>",
                    txt_policy2, txt_policy3, txt_deepen_color, txt_3hour, txt_policy4, txt_deepen_color, txt_1_5hour);
            tvPrompt.setText(Html.fromHtml(txt_force));
        } else if (9 == type) {//渠道防沉迷弹窗
            rl_common.setVisibility(View.GONE);
            rl_channel.setVisibility(View.VISIBLE);
            TextView tvPromptChannel = window.findViewById(ResourceUtil.getId(context, "evvenia_base_id_antiaddiction_tv_channel_prompt"));
            String txt_policy8 = context.getString(ResourceUtil.getStringId(context, "evvenia_base_string_antiaddiction_policy8"));
            String txt_deepen_color = ResourceUtil.getHtmlColor(context, "evvenia_base_color_antiaddiction_prompt_deepentext");
            String txt_1hour = "1小时";
            // The channel variant has a single line: the policy8 text followed by the coloured
            // one-hour duration.
            String txt_channel_force = String.format("%s<font color='%s'>%s</font>", txt_policy8, txt_deepen_color, txt_1hour);
            tvPromptChannel.setText(Html.fromHtml(txt_channel_force));
        }

    }

    @Override
    public void dismiss() {
        // The shared showing flag is cleared after the system dismiss, whatever path closes the
        // dialog.
        super.dismiss();
        GAAntiAddictionApi.isShowing = false;
    }
}
