/*
 * The main menu selection wraps between 0 and 4. The third item opens scrolling help text, and the
 * fourth opens a three-line page that RIGHT_SOFT closes. The fifth ends the MIDlet, which clears
 * TheMIDlet.instance.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class MenuTest {
	@Test
	public void itemsWrapHelpScrollsAboutClosesQuitEnds() throws Exception {
		Game game = Game.menu();
		game.key(Game.UP);
		assertEquals(4, game.getInt("menuSelection"));
		game.key(Game.DOWN);
		assertEquals(0, game.getInt("menuSelection"));

		game.key(Game.DOWN);
		game.key(Game.DOWN);
		game.key(Game.FIRE);
		assertEquals(2, game.getInt("subMenuMode"));
		int lines = ((String[]) game.get("helpText")).length;
		game.key(Game.DOWN);
		assertEquals(1, game.getInt("textScroll"));
		for (int i = 0; i < lines; i++) {
			game.key(Game.DOWN);
		}
		// DOWN stops at lines - 4, leaving four lines in view; UP stops at 0.
		assertEquals(lines - 4, game.getInt("textScroll"));
		for (int i = 0; i < lines; i++) {
			game.key(Game.UP);
		}
		assertEquals(0, game.getInt("textScroll"));
		game.key(Game.FIRE);
		assertEquals(0, game.getInt("subMenuMode"));

		game.key(Game.DOWN);
		game.key(Game.FIRE);
		assertEquals(3, game.getInt("subMenuMode"));
		assertEquals(3, ((String[]) game.get("helpText")).length);
		game.key(Game.RIGHT_SOFT);
		assertEquals(0, game.getInt("subMenuMode"));

		game.key(Game.DOWN);
		// No frame is painted after this press; only the cleared instance is checked.
		game.screen.keyPressed(Game.FIRE);
		assertNull(TheMIDlet.instance);
	}
}
