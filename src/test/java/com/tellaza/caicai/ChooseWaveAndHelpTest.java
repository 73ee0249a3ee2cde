/*
 * Robolectric tests of the wave chooser and the help screen. With progress stored as 2, the grid
 * must have one cell per answer, show the unlock background on cell 2 and the lock background on
 * cell 3, start nothing when cell 3 is clicked, and start the game with wave 2 when cell 2 is
 * clicked. The help test checks that the first view of the help layout shows the rule string.
 */
package com.tellaza.caicai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChooseWaveAndHelpTest {

	@Test
	public void unlockedWavesOpenTheGameAndLockedOnesDoNot() {
		Utils.setWavePreferences(RuntimeEnvironment.getApplication(), 2);
		ChooseWaveActivity choose = Robolectric.buildActivity(ChooseWaveActivity.class).setup().get();
		GridView grid = (GridView) choose.findViewById(R.id.gridView1);
		assertEquals(RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.answer_array).length,
				grid.getAdapter().getCount());
		// getView is called directly with no convert view, so each call inflates a fresh cell to
		// inspect.
		assertEquals(R.drawable.chooselevel_unlock,
				shadowOf(grid.getAdapter().getView(2, null, grid).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.chooselevel_lock,
				shadowOf(grid.getAdapter().getView(3, null, grid).getBackground()).getCreatedFromResId());

		// The locked click is tried first, so the later getNextStartedActivity can only see the
		// click on cell 2.
		grid.performItemClick(null, 3, 3);
		assertNull(shadowOf(choose).getNextStartedActivity());
		grid.performItemClick(null, 2, 2);
		Intent game = shadowOf(choose).getNextStartedActivity();
		assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());
		assertEquals(2, game.getIntExtra("wave", -1));
	}

	@Test
	public void helpShowsTheRules() {
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
		ViewGroup content = (ViewGroup) help.findViewById(android.R.id.content);
		// Relies on the help layout's root having the rule TextView as its first child.
		TextView rule = (TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
		assertEquals(help.getString(R.string.rule), rule.getText().toString());
	}
}
