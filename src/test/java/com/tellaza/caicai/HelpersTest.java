/*
 * Unit checks for small helpers: the XOR-153 image coder in its file and stream forms, the
 * blank-string test, the preference accessors with their defaults, and sound effect loading and
 * playback.
 */
package com.tellaza.caicai;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.SoundPool;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void encryptIsXor153AndUndoesItselfInBothForms() throws Exception {
		// The bytes cover zero, 153 itself (which XORs to 0), 0xFF (which becomes 0x66) and an
		// ASCII letter.
		byte[] plain = { 0, 1, (byte) 153, (byte) 0xFF, 'J' };
		File src = folder.newFile();
		Files.write(src.toPath(), plain);
		File coded = folder.newFile();
		Encrypt.encrImg(src, coded);
		byte[] stored = Files.readAllBytes(coded.toPath());
		for (int i = 0; i < plain.length; i++) {
			// Each stored byte is the plain byte XOR 153; for example, 1 becomes 152.
			assertEquals((plain[i] & 0xFF) ^ 153, stored[i] & 0xFF);
		}
		File back = folder.newFile();
		// The overload that takes a stream writes decoded bytes to the file; XOR applied twice
		// gives the input back.
		Encrypt.encrImg(back, new ByteArrayInputStream(stored));
		assertArrayEquals(plain, Files.readAllBytes(back.toPath()));
	}

	@Test
	public void blankStringsAreEmpty() {
		assertTrue(StringUtils.isEmpty(null));
		// A string of only whitespace counts as empty, while text with spaces around it does not.
		assertTrue(StringUtils.isEmpty(" \t"));
		assertFalse(StringUtils.isEmpty(" a "));
	}

	@Test
	public void preferencesKeepSoundWaveAndScore() {
		Context context = RuntimeEnvironment.getApplication();
		// On fresh preferences, sound defaults to on and wave to 0.
		assertTrue(Utils.getSoundPreferences(context));
		assertEquals(0, Utils.getWavePreferences(context));
		Utils.setSoundPreferences(context, false);
		Utils.setWavePreferences(context, 4);
		Utils.setScorePreferences(context, 15);
		assertFalse(Utils.getSoundPreferences(context));
		assertEquals(4, Utils.getWavePreferences(context));
		assertEquals(15, Utils.getScorePreferences(context));
	}

	@Test
	public void soundEffectsPlayFromResourcesAndMissingAssetsStayUnmapped() {
		MusicPlayer player = new MusicPlayer();
		player.initSounds(RuntimeEnvironment.getApplication());
		// Loads a resource id into sound slot 1; play(1, 0) must reach the SoundPool with that
		// resource.
		player.loadSfx(RuntimeEnvironment.getApplication(), R.drawable.ic_launcher, 1);
		player.play(1, 0);
		// Reads the private soundPool field by reflection, so renaming that field breaks this
		// test.
		SoundPool pool = ReflectionHelpers.getField(player, "soundPool");
		assertTrue(shadowOf(pool).wasResourcePlayed(R.drawable.ic_launcher));
		// An asset that does not exist leaves slot 2 unmapped, and playing that slot throws
		// NullPointerException.
		player.loadSfx(2, "missing.ogg");
		assertThrows(NullPointerException.class, () -> player.play(2, 0));
	}
}
