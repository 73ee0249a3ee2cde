/*
 * Drives GameActivity under Robolectric through whole rounds of play: loading a wave's picture,
 * judging answers, scoring, unlocking, charging for answers, sharing, and taking in wall credits.
 * Helpers open a wave through the "wave" extra, wait for the picture by pumping the main looper,
 * submit an answer, and read the text of the latest dialog. Score and progress are kept in
 * preferences through Utils and carry across activities. Later assertions in a test therefore
 * depend on the steps before them.
 */
package com.tellaza.caicai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.adsmogo.adview.AdsMogoLayout;

import dou.winscredit.ListViewActivity;
import dou.winscredit.WinsCredit;

import java.io.File;
import java.io.FileInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();

	private GameActivity open(int wave) throws InterruptedException {
		// setup() takes the activity through create, start and resume before the test touches it.
		GameActivity game = Robolectric.buildActivity(GameActivity.class,
				new Intent(app, GameActivity.class).putExtra("wave", wave)).setup().get();
		// The picture arrives from another thread, so the screen is only checked once it shows.
		waitForPicture(game);
		return game;
	}

	/** Waits until the picture thread has handed its result to the main thread. */
	private static void waitForPicture(GameActivity game) throws InterruptedException {
		ImageView image = (ImageView) game.findViewById(R.id.imageView1);
		// Tries up to 500 times with 10 ms sleeps, about 5 s, idling the main looper each round so
		// posted results are delivered.
		for (int i = 0; i < 500 && image.getDrawable() == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertNotNull("picture shown", image.getDrawable());
	}

	private static String submit(GameActivity game, String answer) {
		((EditText) game.findViewById(R.id.etAnswer)).setText(answer);
		game.findViewById(R.id.btnSubmit).performClick();
		// Returns the latest dialog's text; if the click opened no dialog, this is an earlier
		// dialog's text.
		return dialogText();
	}

	private static String dialogText() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Expects the dialog layout to hold tvContent; returns null before any dialog has been
		// shown.
		return dialog == null ? null : ((TextView) dialog.findViewById(R.id.tvContent)).getText().toString();
	}

	private static long pictureLoads() {
		// Counts the ProgressDialogs shown so far; each picture load is expected to add one.
		return ShadowDialog.getShownDialogs().stream().filter(dialog -> dialog instanceof ProgressDialog).count();
	}

	private static String text(GameActivity game, int id) {
		return ((TextView) game.findViewById(id)).getText().toString();
	}

	@Test
	public void playsWavesScoringOnlyTheFirstPassAndLoadsTheNextPicture() throws Exception {
		GameActivity game = open(0);
		byte[] head = new byte[2];
		// The cached picture sits under external storage at GuessWord/cache.jpg.
		try (FileInputStream cache = new FileInputStream(
				new File(Environment.getExternalStorageDirectory(), "GuessWord/cache.jpg"))) {
			cache.read(head);
		}
		// 0xFFD8 is the JPEG start-of-image marker, so the first two bytes show the file was
		// decoded back to a plain JPEG.
		assertEquals("picture stored XOR 153 is restored to a JPEG", 0xFFD8, ((head[0] & 0xFF) << 8) | (head[1] & 0xFF));
		// The wave label is 1-based: wave 0 shows "1".
		assertTrue(text(game, R.id.tvWave).contains("1"));
		assertTrue(game.findViewById(R.id.adViewLayout) instanceof LinearLayout);
		assertTrue(((LinearLayout) game.findViewById(R.id.adViewLayout)).getChildAt(0) instanceof AdsMogoLayout);

		// An empty answer field gives a toast, not a dialog.
		game.findViewById(R.id.btnSubmit).performClick();
		assertEquals(app.getString(R.string.input_answer), ShadowToast.getTextOfLatestToast());

		// Both a different idiom and a three-character prefix of the answer count as wrong.
		assertEquals(app.getString(R.string.wrong), submit(game, "画蛇添足"));
		assertEquals("three characters are not enough", app.getString(R.string.wrong), submit(game, "一石二"));
		// Wrong answers leave the score at 0.
		assertEquals(0, Utils.getScorePreferences(game));

		ImageView image = (ImageView) game.findViewById(R.id.imageView1);
		// Passing wave 0 for the first time adds 5 points, sets progress to 1 and moves the label
		// to "2".
		assertEquals(app.getString(R.string.right), submit(game, "一石二鸟"));
		assertEquals(5, Utils.getScorePreferences(game));
		assertEquals(1, Utils.getWavePreferences(game));
		assertEquals(app.getString(R.string.score, 5), text(game, R.id.tvGold));
		assertTrue(text(game, R.id.tvWave).contains("2"));
		// Clearing the image lets waitForPicture notice when the next picture arrives.
		image.setImageDrawable(null);
		// Confirming the success dialog loads the next wave's picture.
		ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm).performClick();
		waitForPicture(game);

		// Passing wave 1 gives 10 points and progress 2.
		assertEquals(app.getString(R.string.right), submit(game, "画蛇添足"));
		assertEquals(10, Utils.getScorePreferences(game));
		assertEquals(2, Utils.getWavePreferences(game));
		// Baseline taken before the dialog is closed with ivClose, to check that closing triggers
		// exactly one more load.
		long loads = pictureLoads();
		image.setImageDrawable(null);
		ShadowDialog.getLatestDialog().findViewById(R.id.ivClose).performClick();
		waitForPicture(game);
		assertEquals("closing the dialog loads the next picture once", loads + 1, pictureLoads());

		// A replay of wave 0 after it was passed is judged right but scores nothing, and progress
		// stays at 2 instead of dropping back.
		GameActivity replay = open(0);
		assertEquals(app.getString(R.string.right), submit(replay, "一石二鸟"));
		assertEquals("a wave passed before scores nothing", 10, Utils.getScorePreferences(replay));
		assertEquals(2, Utils.getWavePreferences(replay));
	}

	@Test
	public void pastTheLastWaveTheGameIsWon() {
		int waves = app.getResources().getStringArray(R.array.answer_array).length;
		// The tip array must have one entry per answer.
		assertEquals(waves, app.getResources().getStringArray(R.array.tip_array).length);
		GameActivity game = Robolectric.buildActivity(GameActivity.class,
				new Intent(app, GameActivity.class).putExtra("wave", waves)).setup().get();
		assertEquals(app.getString(R.string.tongguan), ShadowToast.getTextOfLatestToast());
		Utils.setScorePreferences(app, 120);
		game.findViewById(R.id.btnAnswer).performClick();
		// With 120 points available, the answer button past the last wave only adds a second toast
		// and opens no answer.
		assertEquals("no answer past the last wave", 2, ShadowToast.shownToastCount());
	}

	@Test
	public void answersAreFreeBeforeWaveTenThenCostAHundredPoints() throws Exception {
		String[] answers = app.getResources().getStringArray(R.array.answer_array);
		// Wave 9, the tenth, shows its answer for free.
		GameActivity game = open(9);
		game.findViewById(R.id.btnAnswer).performClick();
		assertEquals(answers[9], dialogText());

		// Wave 10 first asks to pay; confirming spends 100 of the 120 points, leaving 20, and then
		// shows the answer.
		Utils.setScorePreferences(app, 120);
		game = open(10);
		game.findViewById(R.id.btnAnswer).performClick();
		assertEquals(app.getString(R.string.see_answer), dialogText());
		ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm).performClick();
		assertEquals(answers[10], dialogText());
		assertEquals(20, Utils.getScorePreferences(app));
		assertEquals(app.getString(R.string.score, 20), text(game, R.id.tvGold));

		// With 20 points, below the 100 cost, the nogold dialog appears; confirming opens
		// ListViewActivity and leaves the score unchanged.
		game.findViewById(R.id.btnAnswer).performClick();
		assertEquals(app.getString(R.string.nogold), dialogText());
		ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm).performClick();
		assertEquals(ListViewActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertEquals(20, Utils.getScorePreferences(app));
	}

	@Test
	public void askAFriendSharesTextAndPictureAndTipGoesBack() throws Exception {
		GameActivity game = open(0);
		// The help button opens a chooser that wraps an ACTION_SEND with text mentioning 成语 and
		// the cached picture as its stream.
		game.findViewById(R.id.btnHelp).performClick();
		Intent chooser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("成语"));
		Uri picture = share.getParcelableExtra(Intent.EXTRA_STREAM);
		assertTrue(picture.getPath().endsWith("GuessWord/cache.jpg"));

		// The tip button finishes the game activity.
		game.findViewById(R.id.btnTip).performClick();
		assertTrue(game.isFinishing());
	}

	@Test
	public void wallCreditsAreAddedToTheScoreOnResumeAndSpent() throws Exception {
		// 7 stored points plus 30 wall credits become 37 once the game opens, and the wall total
		// drops to 0, so credits are moved only once.
		Utils.setScorePreferences(app, 7);
		new WinsCredit(app, GuessWordActivity.appKey).addCredit(30);
		GameActivity game = open(0);
		assertEquals(37, Utils.getScorePreferences(app));
		assertEquals(app.getString(R.string.score, 37), text(game, R.id.tvGold));
		assertEquals(0, new WinsCredit(app, GuessWordActivity.appKey).getTotalCredit());
		assertFalse(game.isFinishing());
	}
}
