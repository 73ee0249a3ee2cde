/*
 * Shows the rules screen from the help layout and does nothing else.
 */
package com.tellaza.caicai;

import android.app.Activity;
import android.os.Bundle;

/**
 * 游戏规则
 */
public class HelpActivity extends Activity {
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
	}
}
