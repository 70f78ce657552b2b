/*
 * Stages 3 to 6 are cleared in one run with the killCount targets 6, 7, 8 and 10. Each room is
 * walked off to the next with health set to 40, and health is expected back at 81.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RoomsTest {
	@Test
	public void roomsThreeToSixAreClearedAndLeftToTheRight() throws Exception {
		Game game = Game.play(3);
		int[] kills = {6, 7, 8, 10};
		for (int stage = 3; stage <= 6; stage++) {
			game.fight(kills[stage - 3]);
			assertTrue(game.is("stageDone"));
			game.set("heroHealth", Integer.valueOf(40));
			game.walkOff();
			assertEquals(stage + 1, game.getInt("stage"));
			assertEquals(81, game.getInt("heroHealth"));
		}
	}
}
