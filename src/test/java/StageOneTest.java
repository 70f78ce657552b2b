/*
 * Stage 1 is played end to end. Walking in scrolls to 88, and the first foe stays put until the
 * frames after that. One kill advances the step and brings a foe of kind 2. KEY_1 makes an
 * approaching foe leave its line and return to it. Six kills finish the room, which is left to the
 * right into stage 2 with health refilled.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StageOneTest {
	@Test
	public void wavesComeAndDieAndTheRoomIsLeftToTheRight() throws Exception {
		Game game = Game.play(1);
		assertEquals(2, game.getInt("screenState"));
		int foeX = game.enemy(0).x;
		game.walkIn();
		assertEquals(88, game.getInt("scrollX"));
		assertEquals(foeX, game.enemy(0).x);
		game.frames(3);
		assertTrue(game.enemy(0).x > foeX);

		game.fight(1);
		assertEquals(1, game.step(1));
		assertFalse(game.is("sceneReady"));
		assertEquals(2, game.enemy(0).kind);

		game.walkIn();
		Sprite hero = game.hero();
		Sprite foe = game.enemy(0);
		foe.x = hero.x + 40;
		foe.y = hero.y;
		foe.dx = -3;
		int y = foe.y;
		game.key(Game.KEY_1);
		// Waits up to 12 frames for extraC to become -2. The test then expects the foe above its
		// starting line, and back on it once extraC changes.
		for (int i = 0; i < 12 && foe.extraC != -2; i++) {
			game.frames(1);
		}
		assertEquals(-2, foe.extraC);
		game.frames(2);
		assertTrue(foe.y < y);
		for (int i = 0; i < 20 && foe.extraC == -2; i++) {
			game.frames(1);
		}
		assertEquals(y, foe.y);

		game.fight(6);
		assertTrue(game.is("stageDone"));
		game.set("heroHealth", Integer.valueOf(40));
		game.walkOff();
		assertEquals(2, game.getInt("stage"));
		assertEquals(81, game.getInt("heroHealth"));
	}
}
