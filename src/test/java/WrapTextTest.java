/*
 * wrapText breaks lines at a width of two 'a' glyphs and at newlines, and a trailing newline adds
 * no empty last line. The host is started first so that Font and the canvas are available.
 */
import static org.junit.Assert.assertArrayEquals;

import javax.microedition.lcdui.Font;

import org.junit.Test;

public class WrapTextTest {
	@Test
	public void linesBreakBeforeTheWidthAndAtNewlines() throws Exception {
		GameCanvas screen = Game.start().screen;
		Font font = Font.getFont(0, 0, 8);
		int width = 2 * font.stringWidth("a");
		assertArrayEquals(new String[] {"aa", "aa", "a"}, screen.wrapText("aaaaa", width, font));
		assertArrayEquals(new String[] {"a", "aa"}, screen.wrapText("a\naa", width, font));
		assertArrayEquals(new String[] {"aa"}, screen.wrapText("aa\n", width, font));
	}
}
