package com.telnenor.mobile.sdk.config;

import android.app.Activity;

/**
 * Stand-in for the ad SDK's ad-slot description, which no registry serves: the screen, the slot id,
 * the slot's type code and whether the ad is wanted as a ready view (VIEW) or as data (DATA). Each
 * kind of slot is a subclass (welcome, banner, feed, loop image, the in-tree handle view).
 */
public class MmuProperties {

	public enum ACCT {
		VIEW, DATA
	}

	private Activity activity;
	private String slotId;
	private int type;
	private ACCT acct = ACCT.VIEW;

	public MmuProperties(Activity activity, String slotId, int type) {
		this.activity = activity;
		this.slotId = slotId;
		this.type = type;
	}

	public Activity getActivity() {
		return activity;
	}

	public String getSlotId() {
		return slotId;
	}

	public int getType() {
		return type;
	}

	public ACCT getAcct() {
		return acct;
	}

	public void setAcct(ACCT acct) {
		this.acct = acct;
	}

	/** The plugins that serve this kind of slot; none by default. */
	public String[] getPluginNames() {
		return new String[0];
	}
}
