/*
 * Builds one GameCanvas at construction and shows it on the display in startApp; quit() clears
 * GameCanvas.running, runs destroyApp, notifies the platform and drops the static instance.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class TheMIDlet
extends MIDlet
{
	public static TheMIDlet instance;
	public static Display display;

	public GameCanvas screen;

	public TheMIDlet()
	{
		instance = this;
		instance.screen = new GameCanvas();
		display = Display.getDisplay(this);
	}

	public void startApp()
	{
		display.setCurrent(instance.screen);
		
	}

	public void pauseApp()
	{
	}

	public void destroyApp(boolean unconditional)
	{
	}

	public static void quit()
	{		
		GameCanvas.running = false;
		instance.destroyApp(true);
		instance.notifyDestroyed();
		instance = null;
	}

}
