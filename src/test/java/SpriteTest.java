/*
 * Sprite collision and painting are tested against plain 10 by 10 images, after the host has been
 * started once. The last argument of collidesWith picks rectangles (0), overlap area (1) or radii
 * (2). An invisible sprite neither collides nor moves.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class SpriteTest {
	private static Image square;

	@BeforeClass
	public static void host() throws Exception {
		Game.start();
		square = Image.createImage(10, 10);
	}

	private static Sprite at(int x, int y) throws Exception {
		Sprite sprite = new Sprite(square, 1);
		sprite.x = x;
		sprite.y = y;
		return sprite;
	}

	@Test
	public void boundingRectanglesThatOnlyTouchDoNotCollide() throws Exception {
		// Rectangles are half-open: at 9,9 the sprites share one pixel, while at 10 they only
		// touch.
		assertTrue(at(0, 0).collidesWith(at(9, 9)));
		assertFalse(at(0, 0).collidesWith(at(10, 0)));
		assertFalse(at(0, 0).collidesWith(at(0, 10)));
	}

	@Test
	public void theOverlapMustExceedBothCollisionAreas() throws Exception {
		// Offset 6 leaves a 4 by 10 overlap of 40 pixels, which must exceed the sum of both
		// minimums. With 20 + 19 = 39 the sprites collide; with 20 + 20 = 40 they do not.
		Sprite a = at(0, 0), b = at(6, 0);
		a.minOverlapArea = 20;
		b.minOverlapArea = 19;
		assertTrue(a.collidesWith(b, 1));
		b.minOverlapArea = 20;
		assertFalse(a.collidesWith(b, 1));
	}

	@Test
	public void circlesCollideWithinTheirRadii() throws Exception {
		// The centres are 5 apart, a 3-4-5 triangle. Radii 3 + 3 = 6 collide, while 3 + 2 = 5 only
		// touch and do not.
		Sprite a = at(0, 0), b = at(3, 4);
		a.radius = 3;
		b.radius = 3;
		assertTrue(a.collidesWith(b, 2));
		b.radius = 2;
		assertFalse(a.collidesWith(b, 2));
	}

	@Test
	public void anImageCollidesByAreaRectangleOrRadius() throws Exception {
		Sprite a = at(0, 0);
		a.minOverlapArea = 39;
		// Against a bare image only this sprite's minimum counts: the 40-pixel overlap beats 39
		// but not 40. Likewise radius 6 reaches the 5-pixel centre distance and radius 5 does not.
		assertTrue(a.collidesWith(square, 6, 0));
		a.minOverlapArea = 40;
		assertFalse(a.collidesWith(square, 6, 0));
		assertTrue(a.collidesWith(square, 9, 9, 0));
		assertFalse(a.collidesWith(square, 10, 0, 0));
		a.radius = 6;
		assertTrue(a.collidesWith(square, 3, 4, 2));
		a.radius = 5;
		assertFalse(a.collidesWith(square, 3, 4, 2));
	}

	@Test
	public void anImageMeetsOnlyTheBoundingRectangle() throws Exception {
		Sprite a = at(0, 0);
		// The bounds shrink the sprite's box to 2 through 5 on each axis. The image at -9 or 7
		// then misses, though the full 10 by 10 squares would overlap.
		a.boundsX = 2;
		a.boundsY = 2;
		a.boundsWidth = 4;
		a.boundsHeight = 4;
		assertTrue(a.collidesWith(square, 5, 5, 0));
		assertFalse(a.collidesWith(square, -9, 0, 0));
		assertFalse(a.collidesWith(square, 7, 0, 0));
		assertFalse(a.collidesWith(square, 0, -9, 0));
		assertFalse(a.collidesWith(square, 0, 7, 0));
	}

	@Test
	public void aTurnedSpritePaintsItsCurrentFrame() throws Exception {
		// The strip is red on the left and blue on the right, cut into two frames. With frame 1
		// chosen, the screen's centre pixel must be blue under every rotation from ROT_90 to
		// ROT_270.
		Image strip = Image.createImage(20, 10);
		Graphics g = strip.getGraphics();
		g.setColor(0xFF0000);
		g.fillRect(0, 0, 10, 10);
		g.setColor(0x0000FF);
		g.fillRect(10, 0, 10, 10);
		Sprite a = new Sprite(strip, 2);
		a.frame = 1;
		a.x = 5;
		a.y = 5;
		for (int transform = Sprite.ROT_90; transform <= Sprite.ROT_270; transform++) {
			Image screen = Image.createImage(20, 20);
			a.paintRotated(screen.getGraphics(), transform);
			int[] rgb = new int[1];
			screen.getRGB(rgb, 0, 1, 10, 10, 1, 1);
			assertEquals(0x0000FF, rgb[0] & 0xFFFFFF);
		}
	}

	@Test
	public void anInvisibleSpriteNeverCollidesNorMoves() throws Exception {
		Sprite a = at(0, 0), b = at(0, 0);
		a.visible = false;
		assertFalse(a.collidesWith(b));
		assertFalse(b.collidesWith(a));
		assertFalse(a.collidesWith(square, 0, 0));
		// move() adds dx only while the sprite is visible.
		a.dx = 3;
		a.move();
		assertEquals(0, a.x);
		a.visible = true;
		a.move();
		assertEquals(3, a.x);
	}
}
