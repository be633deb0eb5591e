/*
 * Builds the guest-mode prompt dialog: a highlighted warning text, a continue button, a close
 * button and up to two quick-login buttons taken from the config.GAVisitorButton user-info entry.
 * initViews turns each configured login code, through getLoginLabel, into a visible label and a
 * tag string stored on the button. onClick reads that tag in onLoginButtonClick to open the phone
 * or TXZ login screen, or to start a third-party login through MShareSDK in doLogin2. Continue and
 * close go to the caller's callback. Most steps sit in catch-all blocks that only log, so a
 * failure leaves the dialog partly set up.
 */
package com.evvenia.gup.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvenia.gup.common.FastClickFilter;
import com.evvenia.gup.common.LoginExtras;
import com.evvenia.gup.sharesdk.MShareSDK;
import com.evvenia.gup.sharesdk.MShareSDKCallback;
import com.evvenia.gup.login.TxzLoginActivity;
import com.evvenia.gup.login.PhoneLoginActivity;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ResourceUtil;
import com.quadania.mobileappsdk.utils.PermissionUtils;
import com.quadania.mobileappsdk.utils.RegexUtils;
import com.quadania.mobileappsdk.utils.helper.PermissionHelper;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class TouristorDialog extends Dialog implements android.view.View.OnClickListener {
	private TextView loginBtn;
	private ImageView closeBtn;
	private TextView contentTV;
	private Context context;
	private TouristorDialogCallBack callBack;

	private RelativeLayout loginTypeLayout;
	private Button left;
	private Button medium;
	private Button right;
	/**
	 * Raw code list as split from the config, including any "0" entry; the filtered copy that
	 * drives the layout exists only inside initViews.
	 */
	private String[] loginButton;
	public TouristorDialog(Context context,TouristorDialogCallBack callBack) {

			super(context, ResourceUtil.getStyleId(context, "evvenia_gup_main_dialog"));

			this.context = context;
			this.callBack = callBack;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getLayoutId(context, "evvenia_gup_touristor_login_dialog"));
		initViews();
	}

	private void initViews() {
		// Any failure here, such as a view missing from the layout, stops the remaining setup and
		// is only logged, leaving later views without listeners or labels.
		try {
			loginBtn = (TextView)findViewById(ResourceUtil.getId(context, "evvenia_gup_id_visitor_dialog_login"));
			contentTV = (TextView)findViewById(ResourceUtil.getId(context, "evvenia_gup_id_visitor_dialog_tv"));
			closeBtn = (ImageView)findViewById(ResourceUtil.getId(context, "evvenia_gup_id_close_windows"));
			left = (Button)findViewById(ResourceUtil.getId(context, "evvenia_visitor_left_login"));
			medium = (Button)findViewById(ResourceUtil.getId(context, "evvenia_visitor_medium_login"));
			right = (Button)findViewById(ResourceUtil.getId(context, "evvenia_visitor_right_login"));
			loginTypeLayout = (RelativeLayout)findViewById(ResourceUtil.getId(context, "evvenia_visiter_logintype"));

			loginBtn.setOnClickListener(this);
			closeBtn.setOnClickListener(this);
			left.setOnClickListener(this);
			medium.setOnClickListener(this);
			right.setOnClickListener(this);

			String wardTips = context.getResources().getString(ResourceUtil.getStringId(context, "evvenia_gup_geust_dialog_tips"));
			String redWord = context.getResources().getString(ResourceUtil.getStringId(context, "evvenia_gup_geust_dialog_content_red"));
			int color = context.getResources().getColor(ResourceUtil.getColorId(context, "evvenia_gup_color_visitor_content_red"));
			// split takes a regular expression, so redWord is matched as a pattern. Example:
			// wardTips "Play as guest, RISK applies" with redWord "RISK" gives two parts, and RISK
			// is wrapped in a font tag with the color resource value. If redWord is absent, or
			// sits at the very end (split drops trailing empty parts), there is no second element.
			// The index then throws, and the catch shows the plain text.
			String[] wardTipsArray = wardTips.split(redWord);
			try {
				contentTV.setText(Html.fromHtml(wardTipsArray[0] + "<font color='" + color + "'>" + redWord + "</font>" + wardTipsArray[1]));
			}catch (Throwable e){
				Log.d("giant","initView: touristor dialog content split exception");
				contentTV.setText(wardTips);
			}
			String loginButtonStr = IZTLibBase.getUserInfo().get("config.GAVisitorButton");
			if(!TextUtils.isEmpty(loginButtonStr)){
				loginButton = RegexUtils.getSplits(loginButtonStr,"\\|");
				List<String> tempList = new LinkedList<>(Arrays.asList(loginButton));
				// List.remove(Object) drops only the first "0"; a second one would stay and reach
				// getLoginLabel, which has no case for it.
				if (tempList.contains("0")){ //注意，当前SDK不支持登录类型为0的。
					tempList.remove("0");
				}

				// Layout depends on the count after filtering. None hides the whole row, and one
				// uses the centred button. Two or more fill left and right from the first two
				// codes and ignore the rest. Example: "0|2|3" becomes ["2","3"], so left gets the
				// phone label with tag Phone and right the WX label with tag MPlatformWX.
				if (tempList.size() == 0) {
					loginTypeLayout.setVisibility(View.GONE);
				} else if (tempList.size() == 1) {
					medium.setVisibility(View.VISIBLE);
					left.setVisibility(View.GONE);
					right.setVisibility(View.GONE);

					medium.setText(getLoginLabel(tempList.get(0), false));
					medium.setTag(getLoginLabel(tempList.get(0), true));
				} else if (tempList.size() >=2) {
					left.setVisibility(View.VISIBLE);
					right.setVisibility(View.VISIBLE);
					medium.setVisibility(View.GONE);

					left.setText(getLoginLabel(tempList.get(0), false));
					left.setTag(getLoginLabel(tempList.get(0), true));

					right.setText(getLoginLabel(tempList.get(1), false));
					right.setTag(getLoginLabel(tempList.get(1), true));
				}
			}else{
				// The login buttons keep the layout's default visibility and get no tag in this
				// case.
				Log.d("giant","GAVisitorButton config is null");
			}
		}catch (Throwable t){
			Log.d("giant",t.getMessage());
		}
	}

	/**
	 * 获取登录按钮的标签，可以显示出来或者作为tag
	 *
	 * @param loginType
	 * @param forTag
	 * @return
	 */
	private String getLoginLabel(String loginType, boolean forTag) {
		String showStr = "";
		String tagStr = "";
		// Codes outside the listed cases, such as 8 or 11, leave both strings empty, giving a
		// blank label and an empty tag. Each call resolves the display string even when only the
		// tag is wanted.
		switch (loginType) {
			case "1":
				showStr = context.getResources().getString(ResourceUtil.getStringId(context, "evvenia_gup_string_login_txz"));
				tagStr = "TXZ";
				break;
			case "2":
				showStr = context.getResources().getString(ResourceUtil.getStringId(context, "evvenia_gup_string_login_phone"));
				tagStr = "Phone";
				break;
			case "3":
				showStr = context.getResources().getString(ResourceUtil.getStringId(context, "evvenia_gup_string_login_wx"));
				tagStr = "MPlatformWX";
				break;
			case "4":
				showStr = context.getResources().getString(ResourceUtil.getStringId(context, "evvenia_gup_string_login_qq"));
				tagStr = "MPlatformQQ";
				break;
			case "5":
				showStr = context.getResources().getString(ResourceUtil.getStringId(context, "evvenia_gup_string_login_google"));
				tagStr = "MPlatformGP";
				break;
			case "6":
				showStr = context.getResources().getString(ResourceUtil.getStringId(context, "evvenia_gup_string_login_facebook"));
				tagStr = "MPlatformFB";
				break;
			case "7":
				showStr = context.getResources().getString(ResourceUtil.getStringId(context, "evvenia_gup_string_login_weibo"));
				tagStr = "MPlatformWB";
				break;
			case "9":
				showStr = context.getResources().getString(ResourceUtil.getStringId(context, "evvenia_gup_string_login_twitter"));
				tagStr = "MPlatformTT";
				break;
			case "10":
				showStr = context.getResources().getString(ResourceUtil.getStringId(context, "evvenia_gup_string_login_line"));
				tagStr = "MPlatformLINE";
				break;
			case "12":
				showStr = context.getResources().getString(ResourceUtil.getStringId(context, "evvenia_gup_string_login_dy"));
				tagStr = "MPlatformDY";
				break;
		}

		if (forTag) {
			return tagStr;
		} else {
			return showStr;
		}
	}

	public interface TouristorDialogCallBack{
		void onThirdSuccess(int loginType, String tagStr);
		void onClickContinue();
		void onClickCancel();
	}

	@Override
	public void onClick(View view) {
		try {
			if(FastClickFilter.isFastClick()) { // 防止重复点击
				return;
			}
			// Ids are resolved from resource names on each click and compared in turn. Continue
			// and close hand control to the callback, which then owns dismissing; they dismiss
			// directly only when no callback was given.
			int clickViewID = view.getId();
			if(clickViewID == ResourceUtil.getId(context, "evvenia_gup_id_visitor_dialog_login")){
				if(callBack != null){
					callBack.onClickContinue();
				}else{
					dismiss();
				}
			} else if(clickViewID == ResourceUtil.getId(context, "evvenia_gup_id_close_windows")){
				if(callBack != null){
					callBack.onClickCancel();
				}else{
					dismiss();
				}
			} else if (clickViewID == ResourceUtil.getId(context, "evvenia_visitor_left_login")) {
				onLoginButtonClick(left);
			} else if (clickViewID == ResourceUtil.getId(context, "evvenia_visitor_medium_login")) {
				onLoginButtonClick(medium);
			} else if (clickViewID == ResourceUtil.getId(context, "evvenia_visitor_right_login")) {
				onLoginButtonClick(right);
			}
		}catch (Throwable t){
			Log.d("giant",t.getMessage());
		}
	}

	/**
	 * 点击了三方登录按钮，做对应的三方登录逻辑处理
	 * @param view
	 */
	private void onLoginButtonClick(View view) {
		try {
			// The tag comes from getLoginLabel in initViews. A button that never received one
			// returns null from getTag(), and the resulting exception is only logged. Tags other
			// than Phone and TXZ, including an empty one, go to doLogin2 as the MShareSDK login
			// type. The dialog stays open after every branch.
			if ("Phone".equals(view.getTag().toString())) {
				//跳转到手机登录界面
				Intent intent = new Intent(context, PhoneLoginActivity.class);
				intent.putExtra(LoginExtras.ExtraKeys.FROM_TOURIST, true);
				context.startActivity(intent);
			} else if ("TXZ".equals(view.getTag().toString())) {
				//跳转到通行证登录页面
				Intent intent = new Intent(context,TxzLoginActivity.class);
				context.startActivity(intent);
			} else {
				//不是手机登录，也不是通行证登录，其他的都走MShareSDK的统一登录
				doLogin2(view.getTag().toString());
			}
		}catch (Throwable t){
			Log.d("giant",t.getMessage());
		}
	}

	/**
	 * 三方登录
	 * @param loginType
	 */
	protected void doLogin2(final String loginType) {
		try {
			// Login starts in every case. When the storage and phone groups are not all granted,
			// storage access is requested, and both the granted and denied listeners call doLogin
			// with the same arguments, so the permission step only delays the call. context must
			// be an Activity for the casts, and a cast inside a listener runs later, outside this
			// try block.
			String[] forbidPermissions = {"android.permission-group.STORAGE", "android.permission-group.PHONE"};
			boolean isAllGranted = PermissionUtils.isGranted(forbidPermissions);
			if (!isAllGranted)
				PermissionHelper.requestStorage(new PermissionHelper.OnPermissionGrantedListener() {
					@Override
					public void onPermissionGranted() {
						Log.d("login", "onGranted");
						MShareSDK.getInstance().doLogin((Activity) context, loginType, shareCallback);
					}
				}, new PermissionHelper.OnPermissionDeniedListener() {
					@Override
					public void onPermissionDenied() {
						Log.e("login", "onDenied");
						MShareSDK.getInstance().doLogin((Activity) context, loginType, shareCallback);
					}
				});
			else
				MShareSDK.getInstance().doLogin((Activity) context, loginType, shareCallback);
		}catch (Throwable t){
			Log.d("giant",t.getMessage());
		}
	}

	/**
	 * The same instance is passed to every MShareSDK login from this dialog; as a protected field,
	 * a subclass can assign its own handler.
	 */
	protected MShareSDKCallback shareCallback = new MShareSDKCallback() {

	};
}
