/*
 * Sets up the shared title bars of the login and account screens. Each method finds views by
 * resource name in the given activity, then sets their visibility and click handlers.
 * updateLoginTitleBar serves the login layout and switches between a logo and a back arrow.
 * initTitleBar fills the title text and can send back and close presses to caller callbacks;
 * setTitle is its shorthand. Both methods must run after the activity's content view is set, or
 * the lookups return null.
 */
package com.evvenia.gup.view;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadania.mobileappsdk.common.ResourceUtil;
import com.quadania.mobileappsdk.common.ZTBaseApplication;

public class GupTitleViewUtils {

	/**
	 * Compared against string resources with an exact, case-sensitive match, so any other text,
	 * such as "True", counts as off.
	 */
	private static String trueValue = "true";

	/**
	 * The logo, back arrow and back title views are used without null checks, unlike the close
	 * button, so the login layout must contain all three. With isBack true, the back controls
	 * replace the logo. Otherwise the logo's visibility follows the evvenia_gup_logo_hidden
	 * resource and the back controls are removed.
	 */
	public static void updateLoginTitleBar(final Activity activity,boolean isBack){
		ImageView img_logo = (ImageView)activity.findViewById(ResourceUtil.getId(activity, "evvenia_gup_id_login_index_logo"));
		ImageView img_back_btn = (ImageView)activity.findViewById(ResourceUtil.getId(activity, "evvenia_gup_id_login_index_back"));
		ImageView closeButton = (ImageView)activity.findViewById(ResourceUtil.getId(activity, "evvenia_gup_id_login_common_close"));
		TextView login_title_back = (TextView)activity.findViewById(ResourceUtil.getId(activity, "evvenia_gup_id_login_index_title_back"));
		String isHidden = activity.getResources().getString(ResourceUtil.getStringId(activity, "evvenia_gup_logo_hidden"));
		if(isBack){
			img_logo.setVisibility(View.GONE);
			img_back_btn.setVisibility(View.VISIBLE);
			login_title_back.setVisibility(View.VISIBLE);
		}else{
			if(trueValue.equals(isHidden)){
				img_logo.setVisibility(View.VISIBLE);
			}else{
				img_logo.setVisibility(View.GONE);
			}
			img_back_btn.setVisibility(View.GONE);
			login_title_back.setVisibility(View.GONE);
		}
		// Attached whatever isBack is, but a GONE arrow cannot be pressed, so this only matters in
		// back mode.
		img_back_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
		String isCloseButton = activity.getResources().getString(ResourceUtil.getStringId(activity, "evvenia_gup_string_bt_close_config"));
		if(closeButton != null){
			if(trueValue.equals(isCloseButton)){
				closeButton.setVisibility(View.VISIBLE);
				closeButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Skipped when the application singleton is absent, leaving the press with
						// no effect.
						if(ZTBaseApplication.getInstance() !=null){
							ZTBaseApplication.getInstance().clearActivity();
						}
					}
				});
			}else{
				closeButton.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Passes isBack true and no callbacks, so back finishes the activity and close falls back to
	 * clearActivity.
	 */
	public static void setTitle(Activity activity,String title){
		initTitleBar(activity,title,true,null, null);
	}

	public static void initTitleBar(final Activity activity, String title, boolean isBack
			, final GupButtonBack buttonBack, final GupCloseCallBack closeCallBack){
		
		TextView text = (TextView)activity.findViewById(ResourceUtil.getId(activity, "evvenia_gup_id_title_back"));
		LinearLayout btn_back = (LinearLayout)activity.findViewById(ResourceUtil.getId(activity, "evvenia_gup_id_lin_back"));
		ImageView img_back = (ImageView)activity.findViewById(ResourceUtil.getId(activity, "evvenia_gup_id_image_back"));
		ImageView closeButton = (ImageView)activity.findViewById(ResourceUtil.getId(activity, "evvenia_gup_id_close_windows"));
		// INVISIBLE rather than GONE keeps the arrow's space in the layout. The back listener is
		// attached only in back mode and only if the container view exists.
		if(isBack){
			img_back.setVisibility(View.VISIBLE);
			if(btn_back != null){
				btn_back.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// A supplied callback fully replaces the default, so it must finish or
						// navigate on its own. Without one, finish is skipped when the activity is
						// already closing.
						if(buttonBack !=null){
							buttonBack.backSuccess();
						}else if (activity != null && !activity.isFinishing()){
							activity.finish();
						}
					}
				});
			}
		}else{
			img_back.setVisibility(View.INVISIBLE);
		}
		if(text != null)
			text.setText(title);
		String isCloseButton = activity.getResources().getString(ResourceUtil.getStringId(activity, "evvenia_gup_string_bt_close_config"));
		if(closeButton != null){
			if(trueValue.equals(isCloseButton)){
				closeButton.setVisibility(View.VISIBLE);
				closeButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// As with back, a callback replaces the default clearActivity call rather
						// than running before it.
						if(closeCallBack != null){
							closeCallBack.success();
						}else{
							if(ZTBaseApplication.getInstance() !=null){
								ZTBaseApplication.getInstance().clearActivity();
							}
						}
					}
				});
			}else{
				closeButton.setVisibility(View.GONE);
			}
		}
	}

	public interface GupButtonBack{
		void backSuccess();
	}

	public interface GupCloseCallBack{
		void success();
	}
}
