/*
 * Hosts NotifyDetailFragment as the root fragment of a BaseActivity; onCreate adds nothing beyond
 * the base class.
 */
package com.dorsara.mobile.ui.splash;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.dorsara.assistlib.container.RootFragment;
import com.dorsara.mobile.base.BaseActivity;

public class NotifyDetailActivity extends BaseActivity {

	@Override
	public RootFragment createRootFragment() {
		return new NotifyDetailFragment();
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
