// Stand-in for the AdsMogo ad SDK's banner view (an ad service, not rebuilt): an empty view that
// shows no ad.
package com.adsmogo.adview;

import android.app.Activity;
import android.widget.LinearLayout;

import com.adsmogo.controller.listener.AdsMogoListener;

public class AdsMogoLayout extends LinearLayout {
	public AdsMogoLayout(Activity activity, String appId, boolean isManualRefresh) {
		super(activity);
	}

	public void setAdsMogoListener(AdsMogoListener listener) {
	}

	public void clearThread() {
	}
}
