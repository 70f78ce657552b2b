/*
 * Loads a MIDI resource into a realized Player with its volume set to 50, starts it in play() only
 * while the shared static soundEnabled flag is true, and stops and releases it in close().
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class MidiPlayer
{
  /* Static fields */
  static public boolean soundEnabled = true;

  /* Private fields */
  private Player player = null;
  private VolumeControl volumeControl;

  public MidiPlayer(String name)
  {
 	player = load(name);
  }
  public void play()
  {
  	startPlayer(player);
  }
  
  public Player load(String name)
  {
    try
    {
      // The name gets a leading slash and a .mid suffix, so "theme" is read as /theme.mid from the
      // classpath root.
      Player pl = Manager.createPlayer(getClass().getResourceAsStream("/" + name + ".mid"), "audio/midi");
      pl.realize();
     
      volumeControl = (VolumeControl)pl.getControl("VolumeControl");
      volumeControl.setLevel(50);
      return pl;
    }
    catch (Exception e)
    {
      e.printStackTrace();
      // A failed load leaves player null, which startPlayer and close both check, so play() then
      // does nothing.
      return null;
    }
  }

  public void close()
  {
    if (player != null)
    {
      try { player.stop(); }
      catch (Exception e) { System.out.println("Sounds.close() error0"); }
      try { player.deallocate(); }
      catch (Exception e) { System.out.println("Sounds.close() error1"); }
      try { player.close(); }
      catch (Exception e) { System.out.println("Sounds.close() error2"); }
      player = null;
    }
  }

  public void startPlayer(Player plr)
  {
    if (plr != null && soundEnabled)
    {
      try
      {
        plr.start();
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
  }
  
}
