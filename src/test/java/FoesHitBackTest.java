/*
 * A foe is placed 25 pixels left of the hero, moving right. Each drop in heroHealth is recorded
 * until playerAction becomes 18. The test expects four drops of 2, the hero pushed 10 pixels
 * right, and the foe's dx reversed.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FoesHitBackTest {
	@Test
	public void fourDamagingFramesTakeTwoEachAndTheFifthKnocksTheHeroAway() throws Exception {
		Game game = Game.play(1);
		game.walkIn();
		Sprite hero = game.hero();
		Sprite foe = game.enemy(0);
		foe.x = hero.x - 25;
		foe.y = hero.y + 6;
		foe.dx = 3;
		game.frames(1);
		assertEquals(1, foe.extraC);

		int x = hero.x;
		StringBuilder drops = new StringBuilder();
		// The 30-frame cap keeps a missing knock-back from looping forever.
		for (int i = 0; i < 30 && game.getInt("playerAction") != 18; i++) {
			int health = game.getInt("heroHealth");
			game.frames(1);
			if (health != game.getInt("heroHealth")) {
				drops.append(health - game.getInt("heroHealth")).append(' ');
			}
		}
		assertEquals("2 2 2 2 ", drops.toString());
		assertEquals(73, game.getInt("heroHealth"));
		assertEquals(18, game.getInt("playerAction"));
		assertEquals(x + 10, hero.x);
		assertEquals(-3, foe.dx);
	}
}
