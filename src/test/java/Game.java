/*
 * Every helper rests on frames(), which paints the stopped canvas into a private 176 by 220 image
 * and fails on any captured stack trace. key and hold feed input around those paints, while
 * walkIn, walkOff and fight loop on held keys with frame caps. menu and play build on start to
 * reach a known state. Game state is read and written by reflection on fields declared by the
 * canvas's class. Each test must begin through start, which resets the shared error buffer and
 * replaces the running MIDlet.
 */
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.sound.midi.Sequencer;

/**
 * Starts the real MIDlet in MicroEmulator with no window, the way the host does, then drives its
 * screen by hand: the frame thread is stopped, so one frame() is one paint and nothing runs on the
 * clock. A stack trace that the game prints (it catches its own exceptions) fails the frame.
 */
public class Game {
	public static final String DESCRIPTOR = "src/main/jad/game.jad";
	/**
	 * The negative codes are game-action keys passed straight to keyPressed; KEY_1 and KEY_5 are
	 * the character codes of '1' and '5'.
	 */
	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
	public static final int KEY_1 = 49, KEY_5 = 53;

	public final GameCanvas screen;
	private final Graphics graphics;
	/**
	 * Static and shared by every Game; only start() clears it.
	 */
	private static final ByteArrayOutputStream errors = new ByteArrayOutputStream();

	static {
		// The previous System.err is kept so traces still reach the console while being captured.
		final PrintStream err = System.err;
		System.setErr(new PrintStream(new OutputStream() {
			public void write(int b) {
				errors.write(b);
				err.write(b);
			}
		}, true));
	}

	private Game(GameCanvas screen) {
		this.screen = screen;
		this.graphics = Image.createImage(176, 220).getGraphics();
	}

	public static Game start() throws Exception {
		return start(DESCRIPTOR);
	}

	public static Game start(String descriptor) throws Exception {
		errors.reset();
		// Nulling the instance first means the loop below can only see the newly started MIDlet.
		TheMIDlet.instance = null;
		org.microemu.app.Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "TheMIDlet", "--propertiesjad", descriptor});
		// Polls every 10 ms and gives up after about 1000 polls, roughly ten seconds.
		for (int wait = 0; TheMIDlet.instance == null || TheMIDlet.instance.screen == null; wait++) {
			if (wait > 1000) {
				throw new IllegalStateException("the MIDlet did not start");
			}
			Thread.sleep(10);
		}
		GameCanvas screen = TheMIDlet.instance.screen;
		GameCanvas.running = false;
		((Thread) get(screen, "gameThread")).join();
		return new Game(screen);
	}

	/** Starts the MIDlet and goes from the flash screen through the logo to the main menu. */
	public static Game menu() throws Exception {
		Game game = start();
		game.frames(30);
		game.key(FIRE);
		return game;
	}

	/** From the menu, starts a game in the given stage, with a seeded Random for repeatable foes. */
	public static Game play(int stage) throws Exception {
		Game game = menu();
		// FIRE is pressed without a release. stage is then set before the next paint, so that
		// frame already sees the chosen stage.
		game.screen.keyPressed(FIRE);
		game.set("stage", Byte.valueOf((byte) stage));
		game.frames(1);
		// Seeding with the stage number makes foe choices repeat from run to run.
		game.set("random", new Random(stage));
		return game;
	}

	public void frames(int count) {
		for (int i = 0; i < count; i++) {
			screen.paint(graphics);
			// The whole buffer is searched, so once a trace is captured every later frame fails
			// too, until start() resets it. "\tat " matches the frame lines of a printed stack
			// trace.
			if (errors.toString().contains("\tat ")) {
				throw new AssertionError("the game printed: " + errors.toString());
			}
		}
	}

	/** Presses and releases a key, then paints one frame. */
	public void key(int code) {
		screen.keyPressed(code);
		screen.keyReleased(code);
		frames(1);
	}

	/** Holds a key down for the given number of frames. */
	public void hold(int code, int count) {
		screen.keyPressed(code);
		frames(count);
		screen.keyReleased(code);
	}

	/** Walks right until the current wave is in the scene. */
	public void walkIn() throws Exception {
		for (int i = 0; i < 60 && !is("sceneReady"); i++) {
			hold(RIGHT, 1);
		}
	}

	/** Walks right until the hero has left the room for the next one. */
	public void walkOff() throws Exception {
		int stage = getInt("stage");
		for (int i = 0; i < 60 && getInt("stage") == stage; i++) {
			hold(RIGHT, 1);
		}
	}

	/**
	 * Plays as a player would until killCount reaches kills: walks right while the wave is not in
	 * the scene yet, otherwise attacks whenever the hero stands.
	 */
	public void fight(int kills) throws Exception {
		for (int frame = 0; getInt("killCount") < kills; frame++) {
			if (frame > 3000) {
				throw new AssertionError("killCount " + getInt("killCount") + " of " + kills);
			}
			if (!is("sceneReady")) {
				screen.keyPressed(RIGHT);
			} else if (getInt("playerAction") == 2) {
				screen.keyPressed(FIRE);
			}
			frames(1);
			screen.keyReleased(RIGHT);
		}
	}

	/** The wave step of a stage (1 to 7). */
	public int step(int stage) throws Exception {
		// Row stage - 1, column 1: stage 2 reads stageProgress[1][1].
		return ((int[][]) get("stageProgress"))[stage - 1][1];
	}

	public void setStep(int stage, int step) throws Exception {
		((int[][]) get("stageProgress"))[stage - 1][1] = step;
	}

	/** Whether the track in the given MidiPlayer field is started and its sequencer running. */
	public boolean playing(String track) throws Exception {
		MidiPlayer music = (MidiPlayer) get(track);
		// A null field counts as not playing, so a cleared track and a stopped one both read
		// false.
		if (music == null) {
			return false;
		}
		Player player = (Player) get(music, "player");
		return player.getState() == Player.STARTED && ((Sequencer) get(player, "sequencer")).isRunning();
	}

	public Sprite hero() throws Exception {
		return (Sprite) get("heroSprite");
	}

	public Sprite enemy(int index) throws Exception {
		return ((Sprite[]) get("enemies"))[index];
	}

	public Object get(String field) throws Exception {
		return get(screen, field);
	}

	public int getInt(String field) throws Exception {
		return ((Number) get(field)).intValue();
	}

	public boolean is(String field) throws Exception {
		return ((Boolean) get(field)).booleanValue();
	}

	public void set(String field, Object value) throws Exception {
		// The boxed value must unbox and widen to the field's type, which is why play() passes a
		// Byte for stage.
		field(screen.getClass(), field).set(screen, value);
	}

	/** The colour the last frame left at (x, y), as 0xRRGGBB. */
	public int pixel(int x, int y) throws Exception {
		int[] rgb = new int[1];
		((Image) get("backBuffer")).getRGB(rgb, 0, 1, x, y, 1, 1);
		// The mask drops alpha, so an opaque white pixel reads 0xFFFFFF.
		return rgb[0] & 0xFFFFFF;
	}

	public static Object get(Object owner, String name) throws Exception {
		return field(owner.getClass(), name).get(owner);
	}

	private static Field field(Class type, String name) throws Exception {
		// getDeclaredField looks only at the given class, so fields the canvas inherits from a
		// superclass cannot be reached this way.
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}
}
