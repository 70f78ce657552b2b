/*
 * Emptying the hero's health in stage 1 should start the defeat: defeat music replaces the stage
 * track, the hero blinks and the curtain lowers. The game then passes from screenState 2 to the
 * menu, where the title track plays.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DefeatTest {
	@Test
	public void anEmptyBarPlaysTheDefeatThenTheCurtainThenTheTitle() throws Exception {
		Game game = Game.play(1);
		game.walkIn();
		game.set("heroHealth", Integer.valueOf(0));
		game.frames(1);
		assertTrue(game.is("playerDefeated"));
		assertTrue(game.playing("overMusic"));
		assertNull(game.get("backMusic"));

		// One character per frame, + for visible and - for hidden; both transitions must show up
		// within 18 frames for the blink to count.
		String blinks = "";
		for (int i = 0; i < 18; i++) {
			game.frames(1);
			blinks += game.hero().visible ? "+" : "-";
		}
		assertTrue(blinks.contains("+-"));
		assertTrue(blinks.contains("-+"));
		game.frames(10);
		assertTrue(game.getInt("curtainY") > 0);
		game.frames(10);
		assertEquals(2, game.getInt("screenState"));
		game.frames(1);
		assertEquals(1, game.getInt("screenState"));
		game.frames(3);
		assertTrue(game.playing("logoMusic"));
		assertFalse(game.playing("backMusic"));
	}
}
