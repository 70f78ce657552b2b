/*
 * Stage 7 is driven to its eleventh kill. The test checks that the boss arrives with its own
 * track, hits the boss twice, and follows the ending back to the title. hitWhenStill is the shared
 * step: it places the hero 20 pixels left of a standing boss and fires. It returns once
 * bossHealthBar changes or ten frames pass.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BossTest {
	@Test
	public void theEleventhKillBringsTheBossWhoseEmptyBarEndsTheGame() throws Exception {
		Game game = Game.play(7);
		// Starting at 10 kills with the stage step forced to 6 means fight(11) needs exactly one
		// more kill to bring the boss.
		game.set("killCount", Integer.valueOf(10));
		game.setStep(7, 6);
		game.fight(11);
		game.frames(1);
		Sprite boss = (Sprite) game.get("bossSprite");
		assertNotNull(boss);
		assertTrue(game.playing("bossBackMusic"));
		assertNull(game.get("backMusic"));

		hitWhenStill(game, boss);
		assertEquals(77, game.getInt("bossHealthBar"));
		assertEquals(0, game.getInt("bossHitCount"));

		// With the bar set to 5, the next hit is expected to empty it and start the ending.
		game.set("bossHealthBar", Integer.valueOf(5));
		hitWhenStill(game, boss);
		assertTrue(game.is("endingStarted"));
		assertTrue(game.playing("passMusic"));
		assertNull(game.get("bossBackMusic"));

		boolean story = false;
		// At most 400 frames while screenState stays 2, noting whether curtainY reached 220 on any
		// of them.
		for (int i = 0; i < 400 && game.getInt("screenState") == 2; i++) {
			game.frames(1);
			story |= game.getInt("curtainY") >= 220;
		}
		assertTrue(story);
		assertEquals(1, game.getInt("screenState"));
		assertNull(game.get("stageProgress"));
		assertEquals(82, game.getInt("bossHealthBar"));
		game.frames(3);
		assertTrue(game.playing("logoMusic"));
		assertFalse(game.playing("backMusic"));
	}

	/** Waits for the boss to stand on its entry line, then attacks it until its bar drops. */
	private static void hitWhenStill(Game game, Sprite boss) throws Exception {
		// Stops once dx is 0 and x is past 100, or after 200 frames. A boss that never stands
		// still therefore makes the bar asserts fail instead of hanging the test.
		for (int i = 0; i < 200 && !(boss.dx == 0 && boss.x > 100); i++) {
			game.frames(1);
		}
		Sprite hero = game.hero();
		hero.x = boss.x - 20;
		int bar = game.getInt("bossHealthBar");
		game.key(Game.FIRE);
		for (int i = 0; i < 10 && game.getInt("bossHealthBar") == bar; i++) {
			game.frames(1);
		}
	}
}
