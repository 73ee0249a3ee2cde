/*
 * Launches the menu activity and checks the start button's label and custom font. It then checks
 * that start opens the game at the stored progress, choose opens the wave chooser, the help icon
 * opens the help screen, and exit finishes the menu.
 */
package com.tellaza.caicai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GuessWordActivityTest {

	@Test
	public void launcherShowsMenuAndItsButtonsOpenTheirScreens() {
		ActivityController<GuessWordActivity> controller = Robolectric.buildActivity(GuessWordActivity.class).setup();
		GuessWordActivity menu = controller.get();
		Button start = (Button) menu.findViewById(R.id.btnStart);
		assertEquals("开始游戏", start.getText().toString());
		// Robolectric's typeface shadow records the asset path as the family name.
		assertEquals("fonts/pangjianti.ttf", shadowOf(start.getTypeface()).getFontDescription().getFamilyName());
		assertNotNull(menu.findViewById(R.id.ivHelp));

		// Progress is stored after the menu is built, which shows that start reads it when
		// clicked: 3 stored gives wave 3 in the intent.
		Utils.setWavePreferences(menu, 3);
		start.performClick();
		Intent game = shadowOf(menu).getNextStartedActivity();
		assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());
		assertEquals(3, game.getIntExtra("wave", 0));

		menu.findViewById(R.id.btnChoose).performClick();
		assertEquals(ChooseWaveActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		menu.findViewById(R.id.ivHelp).performClick();
		assertEquals(HelpActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());

		controller.pause();
		menu.findViewById(R.id.btnExit).performClick();
		assertTrue(menu.isFinishing());
	}
}
