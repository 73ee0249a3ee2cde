// Stand-in for the AdsMogo ad SDK's banner view (an ad service, not rebuilt): an empty view that
// takes the listener and shows no ad.
package com.adsmogo.adview;

import android.app.Activity;
import android.widget.LinearLayout;

import com.adsmogo.controller.listener.AdsMogoListener;

public class AdsMogoLayout extends LinearLayout {
	private AdsMogoListener listener;

	public AdsMogoLayout(Activity activity, String appId, boolean isManualRefresh) {
		super(activity);
	}

	public void setAdsMogoListener(AdsMogoListener listener) {
		this.listener = listener;
	}

	public void clearThread() {
		listener = null;
	}
}
