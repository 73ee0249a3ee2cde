/*
 * Shows one grid cell per entry of the answer array and draws each cell as unlocked or locked
 * against the stored wave progress. Tapping a cell starts the game at that wave, but only if it is
 * unlocked. The adapter reads the progress again on every getView call, so onResume only has to
 * ask the grid to redraw.
 */
package com.tellaza.caicai;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

/**
 * 选择关卡：已解锁的关卡可以直接进入
 */
public class ChooseWaveActivity extends Activity implements AdapterView.OnItemClickListener {
	private BaseAdapter adapter;
	private int waveCount;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choosewave);
		// The number of waves is the length of the answer array, so adding an answer adds a cell.
		waveCount = getResources().getStringArray(R.array.answer_array).length;
		adapter = new BaseAdapter() {
			public int getCount() {
				return waveCount;
			}

			public Object getItem(int position) {
				return position;
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				TextView item = (TextView) (convertView != null ? convertView
						: getLayoutInflater().inflate(R.layout.wave_item, parent, false));
				// Positions are 0-based wave indexes but are shown 1-based, so position 0 reads
				// "1".
				item.setText(String.valueOf(position + 1));
				item.setBackgroundResource(isUnlocked(position) ? R.drawable.chooselevel_unlock
						: R.drawable.chooselevel_lock);
				return item;
			}
		};
		GridView gridView = (GridView) findViewById(R.id.gridView1);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
	}

	private boolean isUnlocked(int wave) {
		// The stored progress is the highest open index, inclusive: with progress 2, waves 0, 1
		// and 2 are open and wave 3 is locked.
		return wave <= Utils.getWavePreferences(this);
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A tap on a locked cell does nothing.
		if (isUnlocked(position)) {
			Intent intent = new Intent(this, GameActivity.class);
			// The extra carries the 0-based index, not the number shown on the cell.
			intent.putExtra("wave", position);
			startActivity(intent);
		}
	}

	protected void onResume() {
		super.onResume();
		// 从游戏返回时刷新解锁状态
		adapter.notifyDataSetChanged();
	}
}
