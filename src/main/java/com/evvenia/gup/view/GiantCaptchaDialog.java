/*
 * Modal image-captcha dialog. On creation it binds its views by resource name through
 * ResourceUtil, then requests a captcha whose response carries the image, a captcha id and a valid
 * hash. Entry is checked locally by comparing an MD5 of the id plus the lowercased input against
 * that hash. Only a match dismisses the dialog and passes the id and the typed code to the
 * registered IGiantCaptchaBack. Tapping the image or the refresh text requests a new captcha, and
 * the close button, shown when a config string reads true, clears the app's activities.
 */
package com.evvenia.gup.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evvenia.gup.callback.CaptchaCallback;
import com.evvenia.gup.common.FastClickFilter;
import com.evvenia.gup.request.CaptchaRequester;
import com.evvenia.gup.utils.Base64Util;
import com.quadania.mobileappsdk.common.ResourceUtil;
import com.quadania.mobileappsdk.common.ZTBaseApplication;
import com.quadania.mobileappsdk.common.ZTException;
import com.quadania.mobileappsdk.utils.Md5Util;

import org.json.JSONObject;

public class GiantCaptchaDialog extends Dialog implements View.OnClickListener {
    private EditText captchaInput;
    private ImageView captchaImage;
    private Button finishButton;
    private ImageView backImage;
    private Context context;
    private ProgressBar progressBar;
    private LinearLayout backLayout;
    private TextView refreshText;
    /**
     * Both start empty and are replaced from each response that carries them, so a submit checks
     * against the latest values received.
     */
    private String validHash = "" , captchaId = "";
    private IGiantCaptchaBack captchaCallback;

    public GiantCaptchaDialog(Context context) {
        super(context , ResourceUtil.getStyleId(context , "evvenia_gup_main_dialog"));
        this.context = context;
        // Neither the back key nor a tap outside closes the dialog; here only the back controls
        // and a successful submit call dismiss.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(context , "evvenia_gup_dialog_captcha"));
        TextView titleText = (TextView) findViewById(ResourceUtil.getId(context , "evvenia_gup_id_title_back"));
        titleText.setText(context.getResources().getString(ResourceUtil.getStringId(context , "evvenia_gup_string_captcha_title")));

        captchaInput = (EditText) findViewById(ResourceUtil.getId(context , "evvenia_gup_et_captcha_card"));
        captchaImage = (ImageView) findViewById(ResourceUtil.getId(context , "evvenia_gup_img_captcha"));
        finishButton = (Button) findViewById(ResourceUtil.getId(context , "evvenia_gup_btn_captcha_finish"));
        backImage = (ImageView) findViewById(ResourceUtil.getId(context , "evvenia_gup_id_image_back"));
        progressBar = (ProgressBar) findViewById(ResourceUtil.getId(context , "evvenia_gup_img_progress"));
        backLayout = (LinearLayout) findViewById(ResourceUtil.getId(context , "evvenia_gup_id_lin_back"));
        refreshText = (TextView) findViewById(ResourceUtil.getId(context , "evvenia_gup_tv_refresh_captcha"));
        ImageView closeButton = (ImageView) findViewById(ResourceUtil.getId(context , "evvenia_gup_id_close_windows"));
        // Only the exact string true shows the close button; any other value hides it.
        String back_config = context.getResources().getString(ResourceUtil.getStringId(context , "evvenia_gup_string_bt_close_config"));
        if (closeButton != null) {
            if("true".equals(back_config)){
                closeButton.setVisibility(View.VISIBLE);
            } else {
                closeButton.setVisibility(View.GONE);
            }
        }
        closeButton.setOnClickListener(this);
        captchaImage.setOnClickListener(this);
        refreshText.setOnClickListener(this);
        backLayout.setOnClickListener(this);
        finishButton.setOnClickListener(this);
        backImage.setOnClickListener(this);
        // The first captcha is requested as soon as the views are bound, so the progress bar shows
        // while the dialog opens.
        loadCaptcha();
    }

    @Override
    public void onClick(View view) {
        // Ids are looked up by resource name on each click and compared in order; the back image
        // and the back layout both dismiss.
        int id = view.getId();
        if(id == ResourceUtil.getId(context , "evvenia_gup_id_image_back") ||
                id == ResourceUtil.getId(context , "evvenia_gup_ac_captcha_back")){
            dismiss();
        } else if (id == ResourceUtil.getId(context , "evvenia_gup_tv_refresh_captcha") ||
                id == ResourceUtil.getId(context , "evvenia_gup_img_captcha")) {
            loadCaptcha();
        } else if (id == ResourceUtil.getId(context , "evvenia_gup_btn_captcha_finish")) {
            submitCaptcha();
        } else if (id == ResourceUtil.getId(context , "evvenia_gup_id_lin_back")) {
            dismiss();
        } else if (id == ResourceUtil.getId(context , "evvenia_gup_id_close_windows")) {
            // Clears the application's activities rather than only this dialog, and only when the
            // application instance exists.
            if (ZTBaseApplication.getInstance() != null) {
                ZTBaseApplication.getInstance().clearActivity();
            }
        }
    }

    private void submitCaptcha(){
        try {
            String inputCaptcha = captchaInput.getText().toString().trim();
            if(TextUtils.isEmpty(inputCaptcha)){
                FastClickFilter.showToast(context , context.getString(ResourceUtil.getStringId(context , "evvenia_gup_captcha_valid_failure_empty"))
                );
                return;
            }
            // Example: captchaId 7f and input AbC hash the string 7fabc. Case is ignored for the
            // check, but the callback still gets the input as typed.
            String captchaHash = Md5Util.encode(captchaId + inputCaptcha.toLowerCase());
            if(validHash.equals(captchaHash)){
                // With no callback registered, a correct entry does nothing and the dialog stays
                // open.
                if(captchaCallback != null){
                    dismiss();
                    captchaCallback.onBack(captchaId , inputCaptcha);
                }
            } else {
                FastClickFilter.showToast(context , context.getString(ResourceUtil.getStringId(context , "evvenia_gup_toast_sms_error")));
            }
        } catch (Exception e) {
            FastClickFilter.showToast(context , context.getString(ResourceUtil.getStringId(context , "evvenia_gup_toast_sms_error")));
        }
    }

    private void loadCaptcha(){
        // Spinner on, image and refresh text off until the request answers. Each outcome turns the
        // spinner off except a success without image_data.
        progressBar.setVisibility(View.VISIBLE);
        captchaImage.setVisibility(View.GONE);
        refreshText.setVisibility(View.GONE);
        CaptchaRequester.getInstance().requestCaptcha(new CaptchaCallback() {
            @Override
            public void onSuccess(int code, JSONObject resultData, String thdToken) {
                try {
                    if(resultData.has("image_data")){
                        String imageData = resultData.optString("image_data");
                        progressBar.setVisibility(View.GONE);
                        showCaptchaImage(imageData);
                        captchaImage.setVisibility(View.VISIBLE);
                    }
                    // Hash and id are read independently of the image, so a response missing
                    // either keeps the previous value.
                    if(resultData.has("valid_hash")){
                        validHash = resultData.optString("valid_hash");
                    }
                    if(resultData.has("captcha_id")){
                        captchaId = resultData.optString("captcha_id");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                // On failure or error the refresh text replaces the spinner so the user can retry;
                // failures also show the server code.
                progressBar.setVisibility(View.GONE);
                refreshText.setVisibility(View.VISIBLE);
                String captchaFailure = context.getString(ResourceUtil.getStringId(context , "evvenia_gup_captcha_request_failure"));
                FastClickFilter.showToast(context, ZTException.ServerFail(captchaFailure , errorCode));
            }

            @Override
            public void onError(Throwable e) {
                progressBar.setVisibility(View.GONE);
                refreshText.setVisibility(View.VISIBLE);
                FastClickFilter.showToast(context, ZTException.ConnectException);
            }
        });
    }

    private void showCaptchaImage(String imageData){
        if(TextUtils.isEmpty(imageData)){
            captchaImage.setVisibility(View.GONE);
            refreshText.setVisibility(View.VISIBLE);
            return;
        }
        // Decodes the part between the first and second comma, so data:image/png;base64,XYZ gives
        // XYZ. A value with no comma throws here, and onSuccess catches it, leaving the image
        // hidden.
        String[] imageParam = imageData.split(",");
        Bitmap captchaBitmap = Base64Util.decodeBitmap(imageParam[1]);
        // If decoding yields null, the view keeps its previous bitmap.
        if(captchaBitmap != null){
            captchaImage.setImageBitmap(captchaBitmap);
        }
    }

    public void setCaptchaCallback(IGiantCaptchaBack captchaCallback) {
        this.captchaCallback = captchaCallback;
    }

    public interface IGiantCaptchaBack {
        void onBack(String captcha_id , String captcha_code);
    }
}
