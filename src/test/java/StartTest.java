/*
 * The opening screens are followed by the colour of the centre pixel. screenState -1 shows a white
 * screen with a non-white centre, which changes by frame 15 and reaches state 0 by frame 30. The
 * next frame changes the centre again, and a key then opens the menu. A key during the first
 * frames jumps straight to state 0.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class StartTest {
	@Test
	public void flashThenSplashThenLogoThenMenu() throws Exception {
		Game game = Game.start();
		game.frames(1);
		assertEquals(-1, game.getInt("screenState"));
		assertEquals(0xFFFFFF, game.pixel(0, 0));
		int flash = game.pixel(88, 110);
		assertNotEquals(0xFFFFFF, flash);
		game.frames(14);
		int splash = game.pixel(88, 110);
		assertNotEquals(0xFFFFFF, splash);
		assertNotEquals(flash, splash);
		game.frames(15);
		assertEquals(0, game.getInt("screenState"));
		game.frames(1);
		assertNotEquals(splash, game.pixel(88, 110));
		game.key(Game.DOWN);
		assertEquals(1, game.getInt("screenState"));
		assertEquals(0, game.getInt("menuSelection"));
	}

	@Test
	public void aKeyOnTheFlashScreenSkipsToTheLogo() throws Exception {
		Game game = Game.start();
		game.frames(2);
		game.key(Game.KEY_5);
		assertEquals(0, game.getInt("screenState"));
	}
}
