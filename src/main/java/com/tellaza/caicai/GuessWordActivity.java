/*
 * Main menu. It puts a font loaded from assets on the three menu buttons and routes clicks to the
 * game, the level chooser, the help screen or exit. On creation it asks UmengUpdateAgent to check
 * for updates, and it reports resume and pause to MobclickAgent for session statistics.
 */
package com.tellaza.caicai;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

public class GuessWordActivity extends Activity implements View.OnClickListener {
    private Typeface typeface;
    // 积分墙appKey
    public static String appKey = "YOUR_WINSCREDIT_APP_KEY";
	/**
	 * Read by GameActivity's update dialog as a comma-separated string whose second field is the
	 * download URL.
	 */
	public static String version;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		typeface = Typeface.createFromAsset(this.getAssets(),
                "fonts/pangjianti.ttf");
		Button btnStart = (Button) findViewById(R.id.btnStart);
		Button btnChoose = (Button) findViewById(R.id.btnChoose);
		Button btnExit = (Button) findViewById(R.id.btnExit);
		btnStart.setTypeface(typeface);
		btnChoose.setTypeface(typeface);
		btnExit.setTypeface(typeface);
		btnStart.setOnClickListener(this);
		btnChoose.setOnClickListener(this);
		btnExit.setOnClickListener(this);
		findViewById(R.id.ivHelp).setOnClickListener(this);
		UmengUpdateAgent.update(GuessWordActivity.this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnStart:
			Intent intent = new Intent(this, GameActivity.class);
			// Passes the stored progress so the game opens at the first unsolved level.
			intent.putExtra("wave", Utils.getWavePreferences(this));
			startActivity(intent);
			break;
		case R.id.btnChoose:
			Intent intent2 = new Intent(this, ChooseWaveActivity.class);
			startActivity(intent2);
			break;
		case R.id.btnExit:
			finish();
			break;
		case R.id.ivHelp:
			Intent intent3 = new Intent(this, HelpActivity.class);
		    startActivity(intent3);
			break;

		default:
			break;
		}
	}

    /**
     * MobclickAgent onResume and onPause are called as a pair so each session is measured from
     * resume to pause.
     */
    protected void onResume() {
        MobclickAgent.onResume(this);
        super.onResume();
    }
    protected void onPause() {
        super.onPause();

         MobclickAgent.onPause(this);
    }
}
