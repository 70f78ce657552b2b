/*
 * The title track is playing by frame 31. Turning sound off on the sound page stops it and nulls
 * logoMusic, which stays null back on the menu. Turning sound on again restarts the track when the
 * page is left with RIGHT_SOFT.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MusicTest {
	@Test
	public void theTitleTrackPlaysAndTheSoundPageTurnsItOffAndOn() throws Exception {
		Game game = Game.start();
		game.frames(31);
		assertTrue(game.playing("logoMusic"));
		game.key(Game.FIRE);
		game.key(Game.DOWN);
		game.key(Game.FIRE);
		assertEquals(1, game.getInt("subMenuMode"));
		game.key(Game.UP);
		assertFalse(MidiPlayer.soundEnabled);
		assertNull(game.get("logoMusic"));
		game.key(Game.FIRE);
		assertEquals(0, game.getInt("subMenuMode"));
		assertNull(game.get("logoMusic"));

		game.key(Game.FIRE);
		game.key(Game.DOWN);
		assertTrue(MidiPlayer.soundEnabled);
		game.key(Game.RIGHT_SOFT);
		assertEquals(0, game.getInt("subMenuMode"));
		assertTrue(game.playing("logoMusic"));
	}
}
