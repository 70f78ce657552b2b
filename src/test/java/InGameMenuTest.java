/*
 * From stage 1, RIGHT_SOFT opens the in-game quit menu. The test checks that the menu pauses the
 * stage track, slides in, wraps its selection and resumes play. It also toggles sound on the sound
 * page, opens and closes help, and finally leaves to the menu, dropping heroSprite.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class InGameMenuTest {
	@Test
	public void theQuitMenuResumesOpensSoundAndHelpAndLeaves() throws Exception {
		Game game = Game.play(1);
		assertTrue(game.playing("backMusic"));
		game.key(Game.RIGHT_SOFT);
		assertTrue(game.is("quitting"));
		assertNull(game.get("backMusic"));
		game.frames(2);
		// Two frames after opening, the slide offset is expected to have reached 30.
		assertEquals(30, game.getInt("quitSlideOffset"));
		game.key(Game.UP);
		// UP from the first item wraps to index 3 and DOWN wraps back to 0, so the quit menu holds
		// four items.
		assertEquals(3, GameCanvas.quitIndex);
		game.key(Game.DOWN);
		assertEquals(0, GameCanvas.quitIndex);
		game.key(Game.FIRE);
		assertFalse(game.is("quitting"));
		assertTrue(game.playing("backMusic"));

		game.key(Game.RIGHT_SOFT);
		game.key(Game.DOWN);
		game.key(Game.FIRE);
		assertTrue(game.is("soundMenuOpen"));
		// Each UP flips MidiPlayer.soundEnabled, a static that outlives this Game. The second UP
		// leaves sound on for later tests.
		game.key(Game.UP);
		assertFalse(MidiPlayer.soundEnabled);
		game.key(Game.UP);
		assertTrue(MidiPlayer.soundEnabled);
		game.key(Game.FIRE);
		assertTrue(game.is("quitting"));
		assertFalse(game.is("soundMenuOpen"));

		game.key(Game.DOWN);
		game.key(Game.FIRE);
		assertTrue(game.is("helpOpen"));
		game.key(Game.FIRE);
		assertTrue(game.is("quitting"));
		assertFalse(game.is("helpOpen"));

		game.key(Game.DOWN);
		game.key(Game.FIRE);
		assertEquals(1, game.getInt("screenState"));
		assertNull(game.get("heroSprite"));
	}
}
