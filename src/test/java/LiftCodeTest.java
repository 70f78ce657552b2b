/*
 * In stage 2 the fourth kill moves the step into the range 4 to 29, then on to -1, after which
 * openImage is set. A wrong entry of four fives is cleared after about 20 frames. The right entry,
 * which uses RIGHT and LEFT between presses, sets the step to -2. Walking to the lift and holding
 * UP then reaches stage 3 with health refilled.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LiftCodeTest {
	@Test
	public void theFourthKillShowsTheCodeAndTheRightCodeOpensTheLift() throws Exception {
		Game game = Game.play(2);
		game.fight(4);
		game.frames(1);
		assertTrue(game.step(2) > 3 && game.step(2) < 30);
		for (int i = 0; i < 30 && game.step(2) != -1; i++) {
			game.frames(1);
		}
		assertEquals(-1, game.step(2));
		game.frames(1);
		assertNotNull(game.get("openImage"));

		for (int i = 0; i < 4; i++) {
			game.key(Game.KEY_5);
		}
		// Four KEY_5 presses are expected to leave 1111 in passwordBuffer.
		assertEquals("1111", game.get("passwordBuffer").toString());
		game.frames(19);
		assertEquals(4, game.getInt("passwordLength"));
		game.frames(1);
		assertEquals(0, game.getInt("passwordLength"));
		game.frames(1);
		assertEquals("", game.get("passwordBuffer").toString());

		// Interleaving RIGHT and LEFT with KEY_5 builds a different code from the same key, and
		// this one must open the lift.
		game.key(Game.KEY_5);
		game.key(Game.RIGHT);
		game.key(Game.KEY_5);
		game.key(Game.RIGHT);
		game.key(Game.KEY_5);
		game.key(Game.LEFT);
		game.key(Game.LEFT);
		game.key(Game.KEY_5);
		assertEquals(-2, game.step(2));

		Sprite lift = (Sprite) game.get("liftSprite");
		Sprite hero = game.hero();
		// Walks left until the hero is less than 30 pixels right of the lift, capped at 40 steps.
		for (int i = 0; i < 40 && hero.x >= lift.x + 30; i++) {
			game.hold(Game.LEFT, 1);
		}
		// Health 40 before the lift and 81 after shows that the stage change refills it.
		game.set("heroHealth", Integer.valueOf(40));
		for (int i = 0; i < 20 && game.getInt("stage") == 2; i++) {
			game.hold(Game.UP, 1);
		}
		assertEquals(3, game.getInt("stage"));
		assertEquals(81, game.getInt("heroHealth"));
	}
}
