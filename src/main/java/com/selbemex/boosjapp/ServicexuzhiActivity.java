package com.selbemex.boosjapp;

import android.os.Bundle;
import android.view.View;

import com.selbemex.sl.ui.swipebacklayout.BaseSwipebackActivity;

/**
 * 服务条款: the service terms that the register and upload forms link to.
 */
public class ServicexuzhiActivity extends BaseSwipebackActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.servicexuzhi_layout);
		findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
}
