/*
 * Shows a title bar whose back button closes the screen, with a settingFragment placed in the
 * settingPlan container.
 */
package com.selbemex.boosjapp;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * 设置: hosts settingFragment (a framework PreferenceFragment) under a title bar.
 */
public class settingActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_layout);
		findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		// Only on first creation; after recreation the restored fragment is kept, and replacing it
		// would discard its state.
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction().replace(R.id.settingPlan, new settingFragment()).commit();
		}
	}
}
