/*
 * Collects a real name, an ID number and contact details in a full-screen dialog that cannot be
 * cancelled, then submits them to the login service's bind-idcard endpoint. onCreate inflates a
 * layout chosen by orientation, sizes the panel by the same rules as the force dialog, and wires
 * both next buttons to realName. type, set before the first show, picks the button layout: 7 shows
 * the close icon and the single-button row, and any other value, the default being 6, hides the
 * close icon and shows the two-button row. realName checks the fields and the login state and then
 * posts the request asynchronously. When the response code is 0 it shows a styled success toast,
 * passes the response JSON on by reflection and dismisses the dialog. For other codes it shows an
 * error toast and the dialog stays open.
 */
package com.quadania.mobileappsdk.sdk.antiaddiction;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.v4.view.ViewCompat;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ResourceUtil;
import com.quadania.mobileappsdk.common.ZTConsts;
import com.quadania.mobileappsdk.common.ZTException;
import com.quadania.mobileappsdk.common.ZTGiantCommonUtils;
import com.quadania.mobileappsdk.http.RequestParams;
import com.quadania.mobileappsdk.http.httpservice.ZTHttpService;
import com.quadania.mobileappsdk.http.httpservice.callback.ZTDefaultAsynCallback;
import com.quadania.mobileappsdk.http.httpservice.request.ZTPostBuilder;
import com.dorsara.assistlib.network.response.ZTHttpBaseBean;
import com.quadania.mobileappsdk.log.GiantSDKLog;
import com.quadania.mobileappsdk.sdk.view.CleanEditText;
import com.quadania.mobileappsdk.utils.DipUtils;
import com.quadania.mobileappsdk.utils.ReflectUtils;
import com.quadania.mobileappsdk.utils.ToastUtils;

import org.json.JSONObject;

@Keep
public class GARealNameDialog extends Dialog {
    public static final String TAG = "GAAntiAddictionDialog";
    private Context context;
    private int type = 6;
    /**
     * These are assigned in onCreate and read by realName, so realName depends on onCreate having
     * run first.
     */
    private CleanEditText evvenia_base_id_realname_et_name, evvenia_base_id_realname_et_id, evvenia_base_id_realname_et_contact;

    public GARealNameDialog(Context context) {
        super(context);
        this.context = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Neither the back key nor outside taps close the dialog. It closes through the close icon
        // (type 7 only), the switch button, a successful submit, or a submit made while logged
        // out.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Window window = getWindow();
        if (IZTLibBase.getInstance().isLandscape()) {
            window.setContentView(ResourceUtil.getLayoutId(context, "evvenia_base_layout_antiaddiction_realname"));
        } else {
            window.setContentView(ResourceUtil.getLayoutId(context, "evvenia_base_layout_antiaddiction_realname_p"));
        }


        window.setBackgroundDrawable(new ColorDrawable(0));
        WindowManager windowManager = getWindow().getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(attributes);
        // Clearing this flag lets the edit fields work with the input method, so the soft keyboard
        // can appear over the dialog.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        LinearLayout lin = window.findViewById(ResourceUtil.getId(context, "evvenia_base_id_antiaddiction_root_lin"));
        // Same sizing as the force dialog. For example, a portrait screen of 1080x1920 gives a
        // panel of 1015x1248, and a landscape screen of 1920x1080 gives 1536x972.
        if (IZTLibBase.getInstance().isLandscape()) {
            if (dm.widthPixels > dm.heightPixels) {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) (dm.widthPixels * 0.80), (int) (dm.heightPixels * 0.9));
                lin.setLayoutParams(layoutParams);
            } else {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) (dm.heightPixels * 0.80), (int) (dm.widthPixels * 0.9));
                lin.setLayoutParams(layoutParams);
            }
        } else {
            if (dm.widthPixels > dm.heightPixels) {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) (dm.heightPixels * 0.94), (int) (dm.widthPixels * 0.65));
                lin.setLayoutParams(layoutParams);
            } else {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) (dm.widthPixels * 0.94), (int) (dm.heightPixels * 0.65));
                lin.setLayoutParams(layoutParams);
            }
        }

        ImageView imgClose = window.findViewById(ResourceUtil.getId(context, "evvenia_base_id_antiaddiction_img_close"));
        // Closing only dismisses the dialog: nothing is submitted and the account is not changed.
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Unlike the force dialog, this always calls switchAccountQuadaNia, with no logout fallback.
        Button btnSwitch = window.findViewById(ResourceUtil.getId(context, "evvenia_base_id_antiaddiction_btn_switch"));
        btnSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IZTLibBase.getInstance().switchAccountQuadaNia();
                dismiss();
            }
        });
        // Both next buttons call the same realName, and the type check below decides which of
        // their rows is visible.
        Button btnNext = window.findViewById(ResourceUtil.getId(context, "evvenia_base_id_antiaddiction_btn_next"));
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                realName();
            }
        });
        Button btnNext1 = window.findViewById(ResourceUtil.getId(context, "evvenia_base_id_antiaddiction_btn_next1"));
        btnNext1.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               realName();
           }
         });

        evvenia_base_id_realname_et_name = window.findViewById(ResourceUtil.getId(context, "evvenia_base_id_realname_et_name"));//真实姓名
        evvenia_base_id_realname_et_id = window.findViewById(ResourceUtil.getId(context, "evvenia_base_id_realname_et_id"));//真实身份证
        evvenia_base_id_realname_et_contact = window.findViewById(ResourceUtil.getId(context, "evvenia_base_id_realname_et_contact"));//联系方式

        LinearLayout linBtn = window.findViewById(ResourceUtil.getId(context, "evvenia_base_id_antiaddiction_lin_btn"));
        LinearLayout linBtnSingle = window.findViewById(ResourceUtil.getId(context, "evvenia_base_id_antiaddiction_lin_btn_single"));
        // Type 7 shows the close icon and the single-button row. Every other type hides both and
        // shows the two-button row, which includes the switch button.
        if (7 == type) {
            imgClose.setVisibility(View.VISIBLE);
            linBtnSingle.setVisibility(View.VISIBLE);
            linBtn.setVisibility(View.GONE);
        } else {
            imgClose.setVisibility(View.GONE);
            linBtnSingle.setVisibility(View.GONE);
            linBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 游戏实名认证接口
     */
    private void realName() {
        // The checks run in order: name, then ID, then contact. The first empty field shows its
        // hint and stops the submit. Only zero-length text counts as empty, so text made only of
        // spaces passes.
        if (TextUtils.isEmpty(evvenia_base_id_realname_et_name.getText().toString())) {
            ToastUtils.showToast(context, context.getString(ResourceUtil.getStringId(context, "evvenia_base_string_antiaddiction_hint_name")), Toast.LENGTH_SHORT);
            return;
        }

        if (TextUtils.isEmpty(evvenia_base_id_realname_et_id.getText().toString())) {
            ToastUtils.showToast(context, context.getString(ResourceUtil.getStringId(context, "evvenia_base_string_antiaddiction_hint_id")), Toast.LENGTH_SHORT);
            return;
        }

        if (TextUtils.isEmpty(evvenia_base_id_realname_et_contact.getText().toString())) {
            ToastUtils.showToast(context, context.getString(ResourceUtil.getStringId(context, "evvenia_base_string_antiaddiction_hint_contact_information")), Toast.LENGTH_SHORT);
            return;
        }

        // When no user is logged in, a toast is shown on the SDK activity and the dialog closes
        // without sending a request.
        if (!IZTLibBase.getInstance().isLogined()) {
            ZTGiantCommonUtils.ZTToast.showShort(IZTLibBase.getInstance().getActivity(), "please log in first!");
            dismiss();
            return;
        }

        // The field values are sent as typed. entity, sign and game_id come from the stored user
        // info, channel_id is the platform number turned into a string, and from is always
        // "client".
        RequestParams params = new RequestParams();
        params.put("name", evvenia_base_id_realname_et_name.getText().toString());
        params.put("idcard", evvenia_base_id_realname_et_id.getText().toString());
        params.put("contacts", evvenia_base_id_realname_et_contact.getText().toString());
        params.put("entity", IZTLibBase.getUserInfo().get("entity"));
        params.put("sign", IZTLibBase.getUserInfo().get("sign"));
        params.put("game_id", IZTLibBase.getUserInfo().get("game_id"));
        params.put("channel_id", IZTLibBase.getInstance().getPlatform()+"");
        params.put("from", "client");
        // The endpoint path is appended to the configured v4 login base URL, and enqueue sends the
        // request asynchronously with the callbacks below.
        ZTPostBuilder postBuilder = ZTHttpService.post().url(ZTConsts.Config.CONFIG_V4_LOGIN_URL + "/service/bind-idcard");
        postBuilder.addParams(params).enqueue(new ZTDefaultAsynCallback<ZTHttpBaseBean>() {
            @Override
            public void onSuccess(ZTHttpBaseBean result) {
                super.onSuccess(result);
                String rawResponse = result.rawResponse;
                // The response's errorCode is passed to ZTException.ServerFail as the HTTP code in
                // both error paths.
                int httpCode = result.errorCode;
                try {
                    GiantSDKLog.getInstance().d(IZTLibBase.TAG, "GARealNameDialog:realName-onSuccess：" + rawResponse);
                    JSONObject jsonObject = new JSONObject(rawResponse);
                    // A response without a "code" field gets -1, so it takes the error branch.
                    int code = jsonObject.has("code") ? jsonObject.getInt("code") : -1;
                    if (code == 0) {
                        showSucc();
                        // Steps run in order: the success toast, then the response JSON goes to
                        // channelRealNameCallBack, reached through getInstance on the runtime
                        // class of the IZTLibBase instance, then the dialog closes.
                        ReflectUtils.reflect(IZTLibBase.getInstance().getClass()).method("getInstance").method("channelRealNameCallBack", jsonObject);
                        dismiss();
                    } else {
                        // The message is the server's "error" field, or else the code as text. For
                        // example, code 1001 with no error field gives the message "1001".
                        String error = jsonObject.has("error") ? jsonObject.getString("error") : ("" + code);
                        showError(ZTException.ServerFail(error, httpCode));
                    }
                } catch (Throwable e) {
                    // Any throwable in the success handling, including one from JSON parsing or
                    // from the reflective call, shows a server-failure message with empty text.
                    showError(ZTException.ServerFail("", httpCode));
                }
            }

            @Override
            public void onServerFailure(int errorCode, String errorMsg) {
                super.onServerFailure(errorCode, errorMsg);
                // The server failure's error code is passed on, with an empty message, and the
                // dialog stays open so the user can retry.
                showError(ZTException.ServerFail("", errorCode));
            }

            @Override
            public void onNetFailure(Throwable throwable) {
                super.onNetFailure(throwable);
                // A network failure is only logged: the user gets no toast and the dialog stays
                // open.
                GiantSDKLog.getInstance().i(IZTLibBase.TAG, "GARealNameDialog:realName-onNetFailure：" + throwable.getMessage());
            }
        });
    }

    /**
     * 错误提示
     */
    private void showError(String msg) {
        // The toast uses the SDK's current activity, not this dialog's context.
        ZTGiantCommonUtils.ZTToast.showShort(IZTLibBase.getInstance().getActivity(), msg);
    }

    /**
     * 认证成功提示
     */
    private void showSucc() {
        // The plain success text is read outside the try block, so the catch block can still fall
        // back to it.
        String txt_toast_succ = context.getString(ResourceUtil.getStringId(context, "evvenia_base_string_antiaddiction_toast_certification_succ"));
        try {
            String txt_toast_certification = context.getString(ResourceUtil.getStringId(context, "evvenia_base_string_antiaddiction_toast_certification"));
            String txt_toast_certification_deep = context.getString(ResourceUtil.getStringId(context, "evvenia_base_string_antiaddiction_toast_certification_deep"));
            String txt_toast_certification_deep_color = ResourceUtil.getHtmlColor(context, "evvenia_base_color_antiaddiction_toast_certification_deep");
            // When the highlight text is empty there is nothing to colour, so only the plain
            // success text is shown.
            if (TextUtils.isEmpty(txt_toast_certification_deep)) {
                showToast(context, txt_toast_succ, Toast.LENGTH_SHORT);
            } else {
                // The certification text is split around the highlight text, and the highlight is
                // put back in colour. For example, "A X B" with highlight "X" becomes success
                // line, then "A ", then a coloured "X", then " B". If the highlight is missing,
                // split returns one element, index [1] throws, and the catch shows the plain
                // toast.
                String txt_toast_certification_tow = String.format("%s<br>%s<font color='%s'>%s</font>%s",
                        txt_toast_succ, txt_toast_certification.split(txt_toast_certification_deep)[0],
                        txt_toast_certification_deep_color, txt_toast_certification_deep,
                        txt_toast_certification.split(txt_toast_certification_deep)[1]);
                showToast(context, Html.fromHtml(txt_toast_certification_tow), Toast.LENGTH_SHORT);
            }
        } catch (Throwable e) {
            showToast(context, txt_toast_succ, Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Clears the shared showing flag on every dismiss path, including the close icon, the
        // switch button, a successful submit and the logged-out case.
        GAAntiAddictionApi.isShowing = false;
    }

    /**
     * Builds the toast from a custom centred TextView, so the success message can carry the styled
     * HTML text and the SDK's own background.
     */
    private void showToast(Context context, CharSequence text, int duration) {
        Toast toast = new Toast(context);
        TextView tvToast = new TextView(context);
        tvToast.setMinWidth(DipUtils.dip2px(60, context));
        tvToast.setGravity(Gravity.CENTER);
        try {
            // If either resource lookup throws, the toast falls back to a white background with
            // grey text.
            tvToast.setBackgroundResource(ResourceUtil.getDrawableId(context, "evvenia_base_drawable_realname_toast_bg"));
            tvToast.setTextColor(context.getResources().getColor(ResourceUtil.getColorId(context, "evvenia_base_color_antiaddiction_toast_certification")));
        } catch (Exception e) {
            tvToast.setBackgroundResource(android.R.color.white);
            tvToast.setTextColor(Color.parseColor("#676666"));
        }

        tvToast.setText(text);
        // Vertical padding is 5dp, horizontal padding is 30dp and elevation is 5dp, all converted
        // to pixels for the current screen density.
        int pdPaddingV = DipUtils.dip2px(5, context);
        int pdPaddingH = DipUtils.dip2px(30, context);
        int mElevation = DipUtils.dip2px(5, context);
        tvToast.setPadding(pdPaddingH, pdPaddingV, pdPaddingH, pdPaddingV);
        ViewCompat.setElevation(tvToast, mElevation);
        ViewCompat.setTranslationZ(tvToast, mElevation);
        // The toast is centred on the screen with no offset.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setView(tvToast);
        toast.setDuration(duration);
        toast.show();
    }
}
