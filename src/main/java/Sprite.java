import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
A Sprite is a graphical object which has an image (or sequence of images), a position, and a velocity vector.
The Sprite can be drawn to a Graphics context with an optional transformation (rotating the image by increments of 90 degrees).
The Sprite's position is automatically updated according to its velocity with the move() method.

A Sprite's image is contained in an Image which contains one or more animation frames arranged in a row.

Multiple Sprite objects may reference the same Image, with each Sprite maintaining its own position and
animation frame sequence number.
*/
public class Sprite
{
	/**
	 * These values match the transform argument of paintRotated().
	 */
	public static final int ROT_90 = 0, ROT_180 = 1, ROT_270 = 2;
	
	/** This sprite's visibility. 
	It may be set true/false as desired.
	Sprites are visible by default.
	The Sprite paint() and paintRotated() functions check the visible flag and do nothing if the sprite is not visible.
	The Sprite move() function also checks the visibile flag,
	and increments the sprite position only if the sprite is visible.
	The sprite's collidesWith() functions always return false if the sprite is not visible.
	*/
	public boolean visible = true;
	/** This Sprite's image. */
	public Image image;
	/** This Sprite's x coordinate. */
	public int x;
	/** This Sprite's y coordinate. */
	public int y;
	/** This Sprite's x velocity. */
	public int dx;
	/** This Sprite's y velocity. */
	public int dy;
	
	/** The number of frames in this Sprite's animation sequence. */
	public int frameCount;
	/** The current frame in this Sprite's animation sequence. */
	public int frame;
	/**
	 * One row per frame: {x offset, y offset, width, height} of that frame within image.
	 */
	public int[][]frameRects;
	
	/** The x coordinate of the top left corner of this Sprite's bounding rectangle relative to the top left corner of the Sprite's image. */
	public int boundsX = 0;
	/** The y coordinate of the top left corner of this Sprite's bounding rectangle relative to the top left corner of the Sprite's image. */
	public int boundsY = 0;
	/** The width of this Sprite's bounding rectangle. */
	public int boundsWidth = 0;
	/** The height of this Sprite's bounding rectangle. */
	public int boundsHeight = 0;
	/** This Sprite's collision area in pixels squared. Used by the Sprite collidesWith() functions in collision area mode.
	*/
	public int minOverlapArea = 0;
	
	public int radius = 0;
	
	// some local sprite params
	public int extraA = 0, extraB = 0, extraC = 0, extraD = 0;
	
	public int kind, anchorY, bounceStep, bounceTick;

	/**
	 * frameCount must be at least 1; with zero, reading frameRects[0] below throws.
	 */
	public Sprite(Image img, int frameCount) throws java.lang.Exception
	{
		this.image = img;
		this.frameCount  = frameCount;
		this.frameRects = new int[frameCount][4];
				
		for(int li = 0; li < frameCount; li++)
		{
			// Multiplying before dividing spreads offsets evenly: a 100-pixel-wide image with 3
			// frames gives offsets 0, 33 and 66, each 33 wide, leaving the last pixel unused.
			frameRects[li][0] = img.getWidth() * li / frameCount;
			frameRects[li][1] = 0;
			
			frameRects[li][2] = img.getWidth() / frameCount;
			frameRects[li][3] = img.getHeight();
		}
		
		// The bounding rectangle defaults to the whole first frame.
		boundsWidth = frameRects[0][2];
		boundsHeight = frameRects[0][3];
		frame = 0;
	}

	/**
	 * Draws this Sprite to the specified Graphics context.
	 * If this Sprite's visibility flag is true, the current frame of the sprite is drawn at the sprite's x and y position
	 * in the specified Graphics context.
	 * @param g the Graphics context in which the Sprite should be drawn.
	 */
	public void paint(Graphics g)
	{
		if (visible)
		{		
			// Clip to one frame, then shift the whole strip left by that frame's offset so only it
			// shows. frame must lie in 0 to frameCount - 1.
			g.setClip(x, y, frameRects[frame][2], frameRects[frame][3]);
			g.drawImage(image, x - frameRects[frame][0], y - frameRects[frame][1], 0);
			// This resets the clip to the full screen, discarding any clip the caller had set.
			g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		}
	}

	/**
	 * Draws this Sprite to the specified Graphics context with the specified transformation.
	 * If this Sprite's visibility flag is true, the current frame of the sprite is drawn at the sprite's x and y position
	 * in the specified Graphics context.
	 * @param g the Graphics context in which the Sprite should be drawn.
	 * @param transform 0 rotates by 90 degrees, 1 by 180, 2 by 270, 3 mirrors; other values draw nothing.
	 */
	public void paintRotated(Graphics g, int transform)
	{
		if (visible)
		{
			switch(transform)
			{
			case ROT_90:
				// A 90 or 270 degree turn swaps width and height, hence the swapped clip.
				g.setClip(x, y, frameRects[frame][3], frameRects[frame][2]);
				g.drawRegion(image, frameRects[frame][0], frameRects[frame][1], frameRects[frame][2], frameRects[frame][3], 5 /* TRANS_ROT90 */, x, y, 0);
				g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
				break;
			case ROT_180:
				g.setClip(x, y, frameRects[frame][2], frameRects[frame][3]);
				g.drawRegion(image, frameRects[frame][0], frameRects[frame][1], frameRects[frame][2], frameRects[frame][3], 3 /* TRANS_ROT180 */, x, y, 0);
				g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
				break;
			case ROT_270:
				g.setClip(x, y, frameRects[frame][3], frameRects[frame][2]);
				g.drawRegion(image, frameRects[frame][0], frameRects[frame][1], frameRects[frame][2], frameRects[frame][3], 6 /* TRANS_ROT270 */, x, y, 0);
				g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
				break;
			case 3:
				g.setClip(x, y, frameRects[frame][2], frameRects[frame][3]);
				// Mirroring takes the current frame's own region as its source, so it is drawn at
				// x, y with no offset.
				g.drawRegion(image, frameRects[frame][0], frameRects[frame][1], frameRects[frame][2], frameRects[frame][3], 2 /* TRANS_MIRROR */, x, y, 0);
				g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
				break;
			}
		}
	}

	/**
	 * Moves this Sprite according to its velocity.
	 * This method increments the Sprite's x and y coordinates by its x and y velocity values.
	 * For example, if the Sprite's velocity were (1, 2), then calling this method once would move the Sprite from 
	 * (0, 0) to (1, 2).
	 * Calling this method twice would move the Sprite to (2, 4), and so forth.
	 * If this Sprite's visibility flag is false, this method does nothing, and does not modify the Sprite's position.
	 */
	public void move()
	{
		if (visible)
		{
			x += dx;
			y += dy;
		}
	}

	/**
	 * The Sprite overloads default to bounding rectangle; the Image overloads default to collision
	 * area.
	 */
	public boolean collidesWith(Sprite s)
	{
		// bounding rectangle
		return collidesWith(s, 0);
	}

	/**
	 * Tests if this Sprite collides with another Sprite, and uses the specified collision detection algorithm.
	 * If this Sprite's visibility flag is false or s's visibility flag is false, returns false.
	 * By default, this Sprite uses the bounding rectangle algorithm.
	 * @param s the other Sprite against which this Sprite should be compared in order to detect a collision.
	 * @param mode the collision detection algorithm which should be used: 0 for bounding rectangle (default),
	 * 1 for collision area. Any other value performs a circular collision test.
	 * @return true if there is a collision detected, false otherwise.
	 */
	public boolean collidesWith(Sprite s, int mode)
	{

		if (this.visible && s.visible)
		{
			if (mode == 1){ // collision area
				
				// Overlap is the smallest of the two cross distances and the two sizes, so a sprite
				// within the other's span overlaps by its own size: this at x 0 and s at x 6, both
				// 10 wide, give min(16, 4, 10) = 4. Full frame sizes are used, not the bounds.
				int w = Math.min(Math.min(s.frameRects[s.frame][2], this.frameRects[this.frame][2]), (((s.x + s.frameRects[s.frame][2] - this.x) > (this.x + this.frameRects[this.frame][2] - s.x)) ? (this.x + this.frameRects[this.frame][2] - s.x) : (s.x + s.frameRects[s.frame][2] - this.x)));
				int h = Math.min(Math.min(s.frameRects[s.frame][3], this.frameRects[this.frame][3]), (((s.y + s.frameRects[s.frame][3] - this.y) > (this.y + this.frameRects[this.frame][3] - s.y)) ? (this.y + this.frameRects[this.frame][3] - s.y) : (s.y + s.frameRects[s.frame][3] - this.y)));

				// The overlap must strictly exceed both minimum areas summed; with both zero, any
				// positive overlap counts.
				if ((w > 0) && (h > 0) && ((w * h) > (this.minOverlapArea + s.minOverlapArea)))
					return true;
			}	
		
			else if (mode == 0) // bounding rectangle
			{
				// Strict comparisons, so rectangles that only share an edge do not collide.
				if ((s.x + s.boundsX + s.boundsWidth) > (this.x + this.boundsX) && 
				(this.x + this.boundsX + this.boundsWidth) > (s.x + s.boundsX) &&
				(s.y + s.boundsY + s.boundsHeight) > (this.y + this.boundsY) && 
				(this.y + this.boundsY + this.boundsHeight) > (s.y + s.boundsY))
					return true;
			}
			
			else // circular
			{
				// These locals shadow the velocity fields dx and dy.
				int dx = Math.abs((x + frameRects[frame][2]/2) - s.x - (s.frameRects[s.frame][2]+1)/2);
				int dy = Math.abs((y + frameRects[frame][3]/2) - s.y - (s.frameRects[s.frame][3]+1)/2);
				// Comparing squared distance with the squared radius sum avoids a square root:
				// offsets 3 and 4 give 25, below 36 for radii summing to 6. Zero radii never
				// collide.
				if ((dx * dx + dy * dy) < ((radius + s.radius) * (radius + s.radius)))
				return true;
			}
		}

		return false;
		
	}

	/**
	 * Tests if this Sprite collides with an Image, and uses the collision area collision detection algorithm.
	 * If this Sprite's visibility flag is false, returns false.
	 * @param img the other Image against which this Sprite should be compared in order to detect a collision.
	 * @param x the x coordinate of the image to compare to this Sprite.
	 * @param y the y coordinate of the image to compare to this Sprite.
	 * @return true if there is a collision detected, false otherwise.
	 */
	public boolean collidesWith(Image img, int x, int y)
	{
		// collision area
		return collidesWith(img, x, y, 1);
	}

	/**
	 * Tests if this Sprite collides with an Image, and uses the specified collision detection algorithm.
	 * If this Sprite's visibility flag is false, returns false.
	 * @param img the other Image against which this Sprite should be compared in order to detect a collision.
	 * @param x the x coordinate of the image to compare to this Sprite.
	 * @param y the y coordinate of the image to compare to this Sprite.
	 * @param mode the collision detection algorithm which should be used: 1 for collision area,
	 * 0 for bounding rectangle. Any other value performs a circular collision test.
	 * @return true if there is a collision detected, false otherwise.
	 */
	public boolean collidesWith(Image img, int x, int y, int mode)
	{
		// Parameters x and y are the image position; this.x and this.y are the sprite's.
		if (!this.visible)
			return false;

		if (mode == 1) // collision area
		{
			
			int w = Math.min(Math.min(img.getWidth(), this.frameRects[this.frame][2]), ((((x + img.getWidth()) - this.x) > ((this.x + this.frameRects[this.frame][2]) - x)) ? ((this.x + this.frameRects[this.frame][2]) - x) : ((x + img.getWidth()) - this.x)));
			int h = Math.min(Math.min(img.getHeight(), this.frameRects[this.frame][3]), ((((y + img.getHeight()) - this.y) > ((this.y + this.frameRects[this.frame][3]) - y)) ? ((this.y + this.frameRects[this.frame][3]) - y) : ((y + img.getHeight()) - this.y)));

			// Only this sprite's minOverlapArea applies, since an Image has none.
			if ((w > 0) && (h > 0) && ((w * h) > (this.minOverlapArea)))
				return true;
		}
		
		else if (mode == 0) // bounding rectangle
		{
			if ((x + img.getWidth()) > (this.x + this.boundsX) && 
				((this.x + this.boundsX + this.boundsWidth) > x) && 
				(y + img.getHeight()) > (this.y + this.boundsY) && 
				((this.y + this.boundsY + this.boundsHeight) > y))
				return true;
		}	
		else // circular
		{
			int dx = Math.abs((this.x + frameRects[frame][2]/2) - x - (img.getWidth()+1)/2);
			int dy = Math.abs((this.y + frameRects[frame][3]/2) - y - (img.getHeight()+1)/2);
			// Only this sprite's radius is used, so a zero radius never collides with an image.
			if ((dx * dx + dy * dy) < (radius * radius))
				return true;
		}

		return false;
	}

	
}
