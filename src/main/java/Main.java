/*
 * Boots the app by showing the shared Screen, sets the game's pause flag on both start and pause
 * events, and offers quitApp to end the MIDlet.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Main extends MIDlet {

  static         Main                  instance;
  static final Screen         screen   = new Screen();
  
  public Main() {
    instance = this;
    
    Display.getDisplay(instance).setCurrent(screen);
  }
  
  protected final void startApp() {
    try {
        if (Screen.game != null) {
          Game.showPause = true;
        }
      
    } catch (Exception ex) {
      
    }
  }
  
  protected final void pauseApp() {
    // Reuses startApp so that going to the background also sets the pause flag.
    startApp();
  }

  protected final void destroyApp(boolean unconditional) {
  }
  
  static final void quitApp()
  {
    instance.destroyApp(true);
    instance.notifyDestroyed();
    instance = null;
  }
  
}
