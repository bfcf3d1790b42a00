/*
 * Drives the whole app from one Canvas: a thread started in the constructor repaints about every
 * 70 ms, and paint runs the step named by task, moving from setup and loading through the splash
 * prompt into the menu, game or garage frame. Key handlers keep held directions, fire and pause as
 * bit flags in the shared key field, which the frame code reads. startMenu, startGarage and
 * startGame shut down whichever other module has its flag set, then initialise the new one and
 * switch task.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Screen extends Canvas implements Runnable {
  
  static final int               width                    = 130;
  static final int               height                   = 130;
  
  
  static byte [] text;
  
  static boolean         quit                             = false;
  static boolean         isMenu                           = false; 
  static boolean         isGame                           = false;
  static boolean         isGarage                         = false;
  
  // ----------------------------
  // key
  // ----------------------------
  static int key = 0;        // press & hold

  // ----------------------------
  // task
  // ----------------------------
  static final int DO_INIT = 0;
  static final int DO_LOAD = 1;
  static final int DO_SPLASH = 2;
  static final int DO_MENU = 3;
  static final int DO_GAME = 4;
  static final int DO_GARAGE = 5;
  
  /**
   * Picks which branch paint runs; paint itself and the start methods move it forward.
   */
  static int task = DO_INIT;
  
  // ----------------------------
  // key
  // ----------------------------
  static final int KEY_UP = 1;
  static final int KEY_DOWN = 2;
  static final int KEY_LEFT = 4;
  static final int KEY_RIGHT = 8;
  static final int KEY_FIRE = 16;
  static final int KEY_PAUSE = 32;
  
  // ----------------------------
  // modules
  // ----------------------------
  static final LoadSave          ls               = new LoadSave();
  static final Game              game             = new Game();
  static final Menu              menu             = new Menu();
  static final Garage garage = new Garage();
  static final Font         font             = new Font();
  static final SoundEffect se = new SoundEffect();
  
  static boolean sound = true;
  
  // ----------------------------
  // constructor
  // ----------------------------
  public Screen()
  {
    setFullScreenMode(true);
    // Frames are driven by this thread rather than by events, so painting starts as soon as the
    // canvas exists.
    Thread t = new Thread(this);
    t.start();
  }
  
  // ----------------------------
  // events
  // ----------------------------
 
  protected final void hideNotify()  {
    try {
      // Hiding the canvas goes through pauseApp, which sets the game's pause flag.
      Main.instance.pauseApp();
    } catch(Exception e) {}
  }

  // ----------------------------
  // draw
  // ----------------------------
  static Image logo;
  protected final void paint(Graphics g) {
    try {

           
      switch(task) {
        
      case DO_INIT:
        // The first frame only sets up sound and resources and draws nothing; loading is then
        // polled on later frames.
        setFullScreenMode(true);
        
        SoundEffect.init();
        LoadSave.init();
        
        task = DO_LOAD;
        break;
        
      case DO_LOAD:
        LoadSave.progressBar(g);
        // Stays in this step, redrawing the bar each tick, until loading counts down to zero.
        if(LoadSave.loading == 0) {
          
          Font.init();
          // Drops keys pressed during loading so they can't skip the splash.
          keyReset();
          task = DO_SPLASH;          
          
        }
        
        break;
        
      case DO_SPLASH:

        if( logo == null) {
          logo = LoadSave.getImage("splash.png");
          
          Font.setFont(Font.FONT_DEFAULT);
          text = Font.getText("press");
        }
        
        if(0 != (key & KEY_FIRE)) {
          // The fire bit is cleared so the menu doesn't see the same press, and the splash assets
          // are released and collected before the menu loads its own.
          keyReset();
          logo = null;
          text = null;
          System.gc();
          startMenu();
          
        } else {
          g.drawImage(logo, 0, 0, 0);
          
          // blink the prompt
          if((System.currentTimeMillis() & 0x2ff) > 0x180) {
            Font.drawStringHCenter(text, width / 2, 110, g);
          }

        }
        break;
        
      case DO_MENU:
        // Each module's frame runs only while its own flag is set.
        if(isMenu) {
          Menu.doFrame(g);
        }
        break;
        
      case DO_GAME:
        if(isGame) {
          Game.doFrame(g);
        }
        break;
        
      case DO_GARAGE:
        if(isGarage) {
          Garage.doFrame(g);
        }
        break;
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }
  
  // ----------------------------
  // key
  // ----------------------------
  protected void keyPressed(int keyCode) {

    // Number keys are matched first by raw key code and return at once; the corner keys, star and
    // pound return here too, so they never reach the game-action mapping below.
    switch (keyCode) {
    case Canvas.KEY_NUM2:
      key |= KEY_UP;
      return;
    case Canvas.KEY_NUM8:
      key |= KEY_DOWN;
      return;
    case Canvas.KEY_NUM4:
      key |= KEY_LEFT;
      return;
    case Canvas.KEY_NUM6:
      key |= KEY_RIGHT;
      return;
    case Canvas.KEY_NUM5:
    case -23:
      key |= KEY_FIRE;
      return;
    case Canvas.KEY_NUM0:
      key |= KEY_PAUSE;
      return;
    case Canvas.KEY_NUM1:  // top left
      return;
    case Canvas.KEY_NUM3:  // top right
      return;
    case Canvas.KEY_NUM7:  // bottom left
      return;
    case Canvas.KEY_NUM9:  // bottom right
      return;
    case Canvas.KEY_STAR:
      return;
    case Canvas.KEY_POUND:
      return;
    }

    try{
    switch(getGameAction(keyCode)) {
      case Canvas.UP:
        key |= KEY_UP;
        return;
      case Canvas.DOWN:
        key |= KEY_DOWN;
        return;
      case Canvas.LEFT:
        key |= KEY_LEFT;
        return;
      case Canvas.RIGHT:
        key |= KEY_RIGHT;
        return;
      case Canvas.FIRE:
      case -23:
        key |= KEY_FIRE;
        return;
      // getGameAction gives 0 for a key with no game action, so any other key sets KEY_PAUSE.
      case 0:
        key |= KEY_PAUSE;
        return;
    }
    } catch(Exception e){ }
    
  }

  protected void keyReleased(int keyCode) {
    int action = 0;
    // Keeps the low seven bits, which hold every flag from KEY_UP to KEY_PAUSE, so no held state
    // is lost here.
    key &= 127;
    switch (keyCode) {
    case Canvas.KEY_NUM1:  // Top Left
      break;
    case Canvas.KEY_NUM3:  // Top Right
      break;
    case Canvas.KEY_NUM7:  // Bottom Left
      break;
    case Canvas.KEY_NUM9:  // Bottom Right
      break;
    case Canvas.KEY_STAR:
      break;
    case Canvas.KEY_POUND:
      break;
    default:
      try{
        
      // The game action is looked up first, then a matching number key overrides it, so a key
      // mapped both ways clears the number-key flag.
      switch(getGameAction(keyCode)) {
      case Canvas.UP:
        action = KEY_UP;
        break;
      case Canvas.DOWN:
        action = KEY_DOWN;
        break;
      case Canvas.LEFT:
        action = KEY_LEFT;
        break;
      case Canvas.RIGHT:
        action = KEY_RIGHT;
        break;
      case Canvas.FIRE:
      case -23:
        action = KEY_FIRE;
        break;
      case 0:
        action = KEY_PAUSE;
        break;
      }
      
      } catch(Exception e){ }
      
      switch (keyCode) {
      case Canvas.KEY_NUM2:
        action = KEY_UP;
        break;
      case Canvas.KEY_NUM8:
        action = KEY_DOWN;
        break;
      case Canvas.KEY_NUM4:
        action = KEY_LEFT;
        break;
      case Canvas.KEY_NUM6:
        action = KEY_RIGHT;
        break;
      case Canvas.KEY_NUM5:
      case -23:
        action = KEY_FIRE;
        break;
      case Canvas.KEY_NUM0:
        action = KEY_PAUSE;
        break;
      }
      // -1 minus action equals its bitwise complement, so only that bit is cleared, e.g. action 8
      // gives -9 and clears KEY_RIGHT; for an unmapped key action stays 0 and key is unchanged.
      key &= (-1) - action;
    }
     
  }

  protected void keyRepeated(int keyCode) {
    keyPressed(keyCode);
  }
  

    
  static void keyReset() {
    key = 0;
  }
  // ----------------------------
  // thread
  // ----------------------------
  static final int MILLIS_PER_TICK     = 70;
  public final void run()
  {
    try {
      while (!quit) {
        final long st = System.currentTimeMillis();
        repaint();
        serviceRepaints();
        
        // Sleeps for the rest of the 70 ms tick, e.g. a 30 ms frame waits 40 ms; a frame at or
        // over budget only yields.
        final long t = System.currentTimeMillis() - st;
        if (t < MILLIS_PER_TICK) {
          synchronized(this) {
            this.wait(MILLIS_PER_TICK - t);
          }
        } else {
          Thread.yield();
        }
      }
    } catch (Exception e) {
    }
    Main.quitApp();
  }
 

  //////////////////////////////////////////////////
  // change task method
  //////////////////////////////////////////////////
  static void startMenu() {
    
    // Only modules whose flag is set are shut down, and this happens before the new one is
    // initialised.
    if(isGarage) {
        Garage.deInit();
    }
    if(isGame) {
      Game.deInit();
    }
   
    Menu.init();
    
    task = DO_MENU;
  }
  
  static void startGarage() {
    
    if(isMenu) {
      Menu.deInit();
    }
    if(isGame) {
      Game.deInit();
    }
    
    Garage.init();
    
    task = DO_GARAGE;
    
  }
  
  static void startGame(boolean tutorial) {
    
    if(isGarage) {
      Garage.deInit();
    }
    if(isMenu) {
      Menu.deInit();
    }
    
    Game.init(tutorial);
    task = DO_GAME;
    
  }
  
}
