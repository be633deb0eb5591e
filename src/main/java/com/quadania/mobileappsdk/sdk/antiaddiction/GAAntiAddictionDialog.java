/*
 * Full-screen, transparent dialog for the prompt types 1, 2, 3, 4 and 8 that GAAntiAddictionApi
 * opens. setType must be called before show, because onCreate reads type once to choose the layout
 * and text. Its buttons close it, and the type 4 layout can also hand off to the real-name dialog.
 * Every close goes through dismiss, which clears GAAntiAddictionApi.isShowing so the next dialog
 * can open.
 */
package com.quadania.mobileappsdk.sdk.antiaddiction;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.quadania.mobileappsdk.common.ResourceUtil;

@Keep
public class GAAntiAddictionDialog extends Dialog {

    public static final String TAG = "GAAntiAddictionDialog";
    private Context context;
    /**
     * Chooses the layout in onCreate; the default 0 matches no branch, so no content view is set.
     */
    private int type = 0;

    /**
     * No title, and back or an outside touch can't cancel it, so the user has to press one of its
     * buttons.
     */
    public GAAntiAddictionDialog(Context context) {
        super(context);
        this.context = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Re-applied on each start to hide the status and navigation bars in immersive mode.
        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE);
    }

    /**
     * Takes effect only before the first show, since onCreate builds the view from it once.
     */
    public void setType(int type) {
        this.type = type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Types 1–3 share one layout with different hints, 4 is the real-name prompt and 8 the
        // channel prompt; any other type leaves the dialog empty.
        if (3 == type
                || 1 == type
                || 2 == type) {
            initPromptView();
        } else if (4 == type) {
            initRealNamePromptView();
        } else if (8 == type) {
            initChannelPromptView();
        }
    }

    private void initPromptView() {
        setContentView(ResourceUtil.getLayoutId(context, "evvenia_base_layout_antiaddiction"));
        TextView tvPrompt = (TextView) findViewById(ResourceUtil.getId(context, "evvenia_base_id_antiaddiction_tv_prompt"));
        Button btnAlright = (Button) findViewById(ResourceUtil.getId(context, "evvenia_base_id_antiaddiction_btn_ok"));
        btnAlright.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                GAAntiAddictionDialog.this.dismiss();
            }
        });
        String policy = context.getString(ResourceUtil.getStringId(context, "evvenia_base_string_antiaddiction_policy"));
        String deepenText = ResourceUtil.getHtmlColor(context, "evvenia_base_color_antiaddiction_prompt_deepentext");
        String hint = "";
        // Picks one of three recharge hints by type; the final text is the policy, a full-width
        // comma, then the hint in the highlight color.
        if (3 == type) {
            hint = context.getString(ResourceUtil.getStringId(context, "evvenia_base_string_antiaddiction_policy_minorrecharge1"));
        } else if (1 == type) {
            hint = context.getString(ResourceUtil.getStringId(context, "evvenia_base_string_antiaddiction_policy_minorrecharge2"));
        } else if (2 == type) {
            hint = context.getString(ResourceUtil.getStringId(context, "evvenia_base_string_antiaddiction_policy_minorrecharge3"));
        }
        tvPrompt.setText(Html.fromHtml(String.format("%s，<font color='%s'>%s</font>", policy, deepenText, hint)));
    }

    private void initRealNamePromptView() {
        setContentView(ResourceUtil.getLayoutId(context, "evvenia_base_layout_antiaddiction_jump"));
        TextView tvPrompt = (TextView) findViewById(ResourceUtil.getId(context, "evvenia_base_id_antiaddiction_tv_prompt"));
        final TextView tvRegistrationPrompt = (TextView) findViewById(ResourceUtil.getId(context, "evvenia_base_id_antiaddiction_tv_prompt_realname"));
        Button btnRegistration = (Button) findViewById(ResourceUtil.getId(context, "evvenia_base_id_antiaddiction_btn_registration"));
        btnRegistration.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Dismissing first clears isShowing; without that, gotoAntiAddictionView would
                // ignore type 7 and the real-name dialog would not open.
                GAAntiAddictionDialog.this.dismiss();
                GAAntiAddictionApi.getInstance().gotoAntiAddictionView(context, 7);
            }
        });
        Button btnAlright = (Button) findViewById(ResourceUtil.getId(context, "evvenia_base_id_antiaddiction_btn_confirm"));
        btnAlright.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                GAAntiAddictionDialog.this.dismiss();
            }
        });
        String policy = context.getString(ResourceUtil.getStringId(context, "evvenia_base_string_antiaddiction_policy1"));
        String deepenText = ResourceUtil.getHtmlColor(context, "evvenia_base_color_antiaddiction_prompt_deepentext");
        if (4 == type) {
            // With duration 0 only "1小时。" is highlighted. With duration 30 the text becomes
            // policy, highlighted "1小时", the policy5 string, then highlighted "30分钟。".
            if (0 == GAAntiAddictionApi.duration) {
                tvPrompt.setText(Html.fromHtml(String.format("%s<font color='%s'>%s</font>",
                        policy, deepenText, "1小时。")));
            } else {
                String policy2 = context.getString(ResourceUtil.getStringId(context, "evvenia_base_string_antiaddiction_policy5"));
                tvPrompt.setText(Html.fromHtml(String.format("%s<font color='%s'>%s</font>，%s<font color='%s'>%s</font>",
                        policy, deepenText, "1小时", policy2, deepenText, GAAntiAddictionApi.duration + "分钟。")));
            }
        }

        //实名注册文案
        String registrationPrompt = context.getString(ResourceUtil.getStringId(context, "evvenia_base_string_antiaddiction_registration_prompt"));
        String deepStr = context.getString(ResourceUtil.getStringId(context, "evvenia_base_string_antiaddiction_registration_prompt_deep"));
        // An empty highlight string shows the prompt plain. Otherwise the prompt is split around
        // it (split treats it as a regex), and the first two pieces are placed before and after
        // the colored highlight.
        if (TextUtils.isEmpty(deepStr)) {
            tvRegistrationPrompt.setText(registrationPrompt);
        } else {
            String handleStr = registrationPrompt.split(deepStr)[0];
            String promptStr = registrationPrompt.split(deepStr)[1];
            tvRegistrationPrompt.setText(Html.fromHtml(String.format("%s<font color='%s'>%s</font>%s", handleStr, deepenText, deepStr, promptStr)));
        }
    }

    private void initChannelPromptView() {
        setContentView(ResourceUtil.getLayoutId(context, "evvenia_base_layout_antiaddiction_channel"));
        TextView tvPrompt = (TextView) findViewById(ResourceUtil.getId(context, "evvenia_base_id_antiaddiction_tv_prompt"));
        Button btnAlright = (Button) findViewById(ResourceUtil.getId(context, "evvenia_base_id_antiaddiction_btn_confirm"));
        btnAlright.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                GAAntiAddictionDialog.this.dismiss();
            }
        });
        String policy = context.getString(ResourceUtil.getStringId(context, "evvenia_base_string_antiaddiction_policy"));
        String deepenText = ResourceUtil.getHtmlColor(context, "evvenia_base_color_antiaddiction_prompt_deepentext");
        // Same layout of text as initPromptView, but always with the fourth hint string.
        String hint = context.getString(ResourceUtil.getStringId(context, "evvenia_base_string_antiaddiction_policy_minorrecharge4"));
        tvPrompt.setText(Html.fromHtml(String.format("%s，<font color='%s'>%s</font>", policy, deepenText, hint)));
    }

    @Override
    public void dismiss() {
        // Clears the shared flag on every button path, since each one calls dismiss, letting
        // gotoAntiAddictionView show the next dialog.
        super.dismiss();
        GAAntiAddictionApi.isShowing = false;
    }
}
