/*
 * Screen size and soft-key handling come from the descriptor's SettingName. The shipped file gives
 * 176 by 220. A temporary copy renamed to MOTOV600 gives 176 by 208 and a different soft-key
 * mapping.
 */
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

public class DeviceProfileTest {
	@Test
	public void theShippedProfileIsTheDefaultDevice() throws Exception {
		Game game = Game.menu();
		assertEquals(176, GameCanvas.screenWidth);
		assertEquals(220, GameCanvas.screenHeight);
		game.key(Game.LEFT_SOFT);
		assertEquals(2, game.getInt("screenState"));
	}

	@Test
	public void settingNamePicksTheScreenAndTheSoftKeys() throws Exception {
		File descriptor = File.createTempFile("motorola", ".jad");
		descriptor.deleteOnExit();
		String text = new String(Files.readAllBytes(Paths.get(Game.DESCRIPTOR)), "UTF-8");
		FileWriter out = new FileWriter(descriptor);
		// Only the SettingName line changes. If the shipped descriptor lacks that exact text, the
		// copy is identical and the asserts fail.
		out.write(text.replace("SettingName: K700C", "SettingName: MOTOV600"));
		out.close();
		Game game = Game.start(descriptor.getPath());
		game.frames(30);
		game.key(Game.FIRE);
		assertEquals(176, GameCanvas.screenWidth);
		assertEquals(208, GameCanvas.screenHeight);
		game.key(Game.LEFT_SOFT);
		assertEquals(1, game.getInt("screenState"));
		// Under this profile key code 21 reaches screenState 2, where LEFT_SOFT only reached 1.
		game.key(21);
		assertEquals(2, game.getInt("screenState"));
	}
}
