/*
 * Shows a two-button prompt dialog. The message and optional button labels are fixed at
 * construction and applied in onCreate, after the layout is inflated. Presses on either button
 * pass through a fast-click filter. They then go to the callback, or just dismiss the dialog when
 * no callback was given.
 */
package com.evvenia.gup.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evvenia.gup.common.FastClickFilter;
import com.quadania.mobileappsdk.common.ResourceUtil;

public class TipsDialog extends Dialog implements android.view.View.OnClickListener {
	private Button bt_cancel;
	private Button bt_confirm;
	private TextView tv_content;
	private Context context;
	private TipsDialogCallBack callBack;

	private String content = "";
	private String leftText = "";
	private String rightText= "";

	public TipsDialog(Context context,String content,String leftText,String rightText, TipsDialogCallBack callBack) {
			super(context, ResourceUtil.getStyleId(context, "evvenia_gup_main_dialog"));
			this.context = context;
			this.content = content;
			this.callBack = callBack;
			this.leftText = leftText;
			this.rightText = rightText;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getLayoutId(context, "evvenia_gup_geust_login_dialog"));
		initViews();
	}

	private void initViews() {
		bt_cancel = (Button)findViewById(ResourceUtil.getId(context, "evvenia_gup_visitor_dialog_cancel"));
		bt_confirm = (Button)findViewById(ResourceUtil.getId(context, "evvenia_gup_visitor_dialog_start"));
		tv_content = (TextView)findViewById(ResourceUtil.getId(context, "evvenia_gup_id_visitor_dialog_tv"));
		bt_cancel.setOnClickListener(this);
		bt_confirm.setOnClickListener(this);
		tv_content.setText(content);
		// TextUtils.isEmpty treats null and "" alike, so either one keeps the label defined in the
		// layout.
		if(!TextUtils.isEmpty(leftText))
			bt_cancel.setText(leftText);
		if(!TextUtils.isEmpty(rightText))
			bt_confirm.setText(rightText);
	}

	public interface TipsDialogCallBack{
		void onClickLeft();
		void onClickRight();
	}

	/**
	 * Views are matched by looking the resource ids up again at click time, not by comparing with
	 * the stored button fields. When a callback exists, the dialog does not dismiss itself, so the
	 * callback must call dismiss if the dialog should close.
	 */
	@Override
	public void onClick(View v) {
		if(FastClickFilter.isFastClick()) { // 防止重复点击
			return;
		}
		if(v.getId() == ResourceUtil.getId(context, "evvenia_gup_visitor_dialog_cancel")){
			if(callBack != null){
				callBack.onClickLeft();
			}else{
				dismiss();
			}
		} else if(v.getId() == ResourceUtil.getId(context, "evvenia_gup_visitor_dialog_start")){
			if(callBack != null){
				callBack.onClickRight();
			}else{
				dismiss();
			}
		}
	}
}
