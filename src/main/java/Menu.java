/*
 * Runs the game's menu on a 130 by 130 pixel screen as a static state machine keyed by stady: main
 * menu, help, high-score table, high-score name entry, about and exit confirmation. init loads the
 * images, the text arrays and the stored settings. After that, doFrame is called once per frame:
 * it turns the current Screen.key bits into moves or selections and then, while Screen.isMenu is
 * set, paints the current state through menuPaint. Menu items, arrows and disabled entries are all
 * rows of one image strip, m_text.png, shown by clipping to one item height. High scores live in
 * record slot 2 as entries of an int plus three chars; getHiscore reads them, addHiScore starts
 * name entry after a game, and doFrame writes them back when entry ends.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class Menu
{
    
    /**
     * Yellow-font text arrays loaded by loadText from the named text resources and dropped by
     * deInit; each is passed whole to Font.drawStringHCenter, and the length of TEXT_HELP is its
     * line count for scrolling.
     */
    static byte[][] TEXT_HIGHSCORE;
    static byte[][] TEXT_HELP;
    static byte[][] TEXT_ABOUT;
    static byte[][] TEXT_EXIT;
    
    /**
     * Milliseconds a held up or down key must wait before the edited letter steps again.
     */
    static final int SCROLL_DELAY = 200;
    /**
     * Milliseconds the edited letter stays visible in each one-second blink cycle; it is blank for
     * the rest.
     */
    static final int SPLASH_DELAY = 500;
    
    /**
     * Values of stady; doFrame, select and menuPaint switch on them.
     */
    static final int STADY_HELP = 0;
    static final int STADY_MENU = 1;
    static final int STADY_HISCORE = 2;
    static final int STADY_ADD_HISCORE = 10;
    static final int STADY_ABOUT = 5;
    static final int STADY_EXIT = 6;
    
    /**
     * Layout for the high-score table: rows are SPACE_BETWEEN_HISCORE_STRINGS pixels apart, the
     * bottom one HISCORE_END pixels above the screen edge, centred HISCORE_DELTA_LEFT_FROM_CENTER
     * pixels left of middle.
     */
    static final int HISCORE_END = 20;
    static final int HISCORE_LEFT = 55;
    static final int SPACE_BETWEEN_HISCORE_STRINGS = 8;
    static final int HISCORE_DELTA_LEFT_FROM_CENTER = 4;
    
    static final int MENU_START = 45;
    static final int MENU_END = 18;
    /**
     * Height of the help text area: 130 - 45 - 18 = 67 pixels, starting at MENU_START.
     */
    static final int MENU_HEIGHT = 130 - MENU_START - MENU_END;
    /**
     * Number of equal-height rows in m_text.png; loadImages divides the image height by it to get
     * menuItemHeight.
     */
    static final int TOTAL_MENU_ITEMS_COUNT = 22;

    /**
     * Menu item indices, equal to globalPos + localPos; select switches on that sum.
     */
    static final int SELECT_CONTINUE = 0;
    static final int SELECT_NEWGAME  = 1;
    static final int SELECT_HISCORE  = 2;
    static final int SELECT_HELP     = 3;
    static final int SELECT_SOUND    = 4;
    static final int SELECT_ABOUT    = 5;
    static final int SELECT_EXIT     = 6;
    
    
    /**
     * Set by doFrame for one frame when a held up or down key may step the edited letter.
     */
    static boolean scroll = false;
    /**
     * Index in the high-score arrays of the entry being named; loadHiscore sets it to 0.
     */
    static int position ;
    /**
     * Three letters of the name being entered; three because getHiscore reads exactly three chars
     * per entry.
     */
    static char name[];
    /**
     * Exit-screen choice, toggled between 0 and 1 by up or down; select quits only on 0.
     */
    static int quitMenu;
    /**
     * First help line shown, kept between 0 and maxHelpY.
     */
    static int deltaY;
    static int menuItemHeight;
    /**
     * Letter of name being edited, 0 to 2.
     */
    static int curLetter;
    /**
     * Time of the last letter step, or 0 when no key is held.
     */
    static long timeVar = 0;
    /**
     * Time a key was last held during name entry; it anchors the blink cycle.
     */
    static long timeVar2 = 0;

    /**
     * Largest deltaY that still fills the help area; menuHelpCnt is how many help lines fit in it.
     */
    static int maxHelpY;
    static int menuHelpCnt;
    static int deltaAboutX;
    static int maxAboutY;
    static int menuAboutHt;

    /**
     * True when the stored record holds a saved game, which makes item 0, continue, selectable.
     */
    static boolean canContinue;
    /**
     * Parallel high-score arrays ordered from the lowest score at index 0 to the highest: names,
     * six-digit score text and score values.
     */
    static String[] scoreString;
    static String[] scoreNum;
    static int[] _scoreNum;

     /**
      * The menu shows three items at once: globalPos is the index of the top visible item and
      * localPos the highlighted row among them, so the selected item is their sum.
      */
     static int globalPos = 0;
     static int localPos = 1;
     /**
      * Current screen, one of the STADY_ values.
      */
     static int stady = 1;

     static Image menuBackground = null;
     static Image imgQuit = null;
     static Image menuTop = null;
     static Image menuText = null;

    final static int MENU_ITEMS_COUNT = 7;
    final static int LOCAL_MENU_ITEMS_COUNT = 3;
    /**
     * Index of the bottom visible row.
     */
    final static int LOCAL_MENU_ITEMS_COUNT_MINUS1 = 2;
    /**
     * Top-left of the three visible menu rows, set in loadImages: centred for the strip width and
     * five item heights above the bottom edge.
     */
    static int MENU_TEXT_BEGIN_X;
    static int MENU_TEXT_BEGIN_Y;
    
    public Menu ()
    {
    }

     /**
      * Must run before doFrame: the images, text and record state it sets are read by every paint.
      */
     static void init()
    {
        Menu.loadImages();
        Menu.loadText();
        Screen.isMenu = true;
    }

     static void loadText()
    {
        Font.setFont(Font.FONT_YELLOW);
        Menu.TEXT_ABOUT = Font.getTextArray("about");
        Menu.TEXT_HELP = Font.getTextArray("help");
        Menu.TEXT_HIGHSCORE = Font.getTextArray("highscore");
        Menu.TEXT_EXIT = Font.getTextArray("exit");
    }

     /**
      * Loads the menu images, derives the layout from m_text.png and restores settings from the
      * stored record. With an image 88 wide and 220 high, item height is 220 / 22 = 10, BEGIN_X is
      * (130 - 88) / 2 = 21 and BEGIN_Y is 130 - 50 = 80.
      */
     static void loadImages()
    {
        Menu.menuBackground = LoadSave.getImage("m_back.png");
        Menu.menuTop = LoadSave.getImage("m_top.png");
        Menu.menuText = LoadSave.getImage("m_text.png");
        Menu.imgQuit = LoadSave.getImage("menuexit.png");

        Menu.menuItemHeight = Menu.menuText.getHeight()/TOTAL_MENU_ITEMS_COUNT;
        Menu.MENU_TEXT_BEGIN_X = (130 - Menu.menuText.getWidth()) / 2;
        Menu.MENU_TEXT_BEGIN_Y = 130 - Menu.menuItemHeight*5;

        Menu.stady = STADY_MENU;

        // Slot 1 byte 0 is zero when there is no saved game; then continue is disabled and the
        // cursor starts on new game, localPos 1.
        byte[][] RS = LoadSave.getRecord();
        if (RS[1][0] == 0)
        {
            Menu.canContinue = false;
            Menu.localPos = 1;
        }
        else
        {
            Menu.canContinue = true; //ready to continue
            Menu.localPos = 0;
        }

        // Slot 0 byte 0 holds the sound setting, 1 meaning on; select flips it.
        if (RS[0][0] == 1)
        {
            Screen.sound = true;
        }
        else
        {
            Screen.sound = false;
        }

        // Bit 0 of slot 0 byte 1 sets firstRun and showTips; any value above 1 sets firstGarage.
        // For example 3 gives both true, 2 only firstGarage, 1 only firstRun; being a signed byte,
        // a negative value gives firstGarage false.
        Game.firstRun = ((RS[0][1] & 0x01) == 0x01);
        Game.showTips = Game.firstRun;
        Game.firstGarage = RS[0][1] > 1;
        RS = null;
    }

     /**
      * Works out how many help lines fit and how far they can scroll. With a font height of 8, 67
      * / 8 = 8 lines fit; 20 help lines give maxHelpY 12, while 5 lines give -3, clamped to 0 so
      * the text cannot scroll. It reads Font.currentFontHeight, so the yellow font must already be
      * set, as doFrame does.
      */
     static void loadHelp()
    {
        Menu.menuHelpCnt = Menu.MENU_HEIGHT / Font.currentFontHeight;
        Menu.maxHelpY = Menu.TEXT_HELP.length - Menu.menuHelpCnt;

        if (Menu.maxHelpY < 0)
        {
            Menu.maxHelpY = 0;
        }
    }

     /**
      * Resets the clip to the full screen first, since item and arrow drawing leave a narrow clip.
      */
     static void drawBackground(Graphics canvas)
    {
        canvas.setClip(0, 0, 130, 130);
        canvas.drawImage(Menu.menuBackground, 0, 0, 0);
        canvas.drawImage(Menu.menuTop, 0, 0, 0);
    }


     /**
      * Handles one frame: reads Screen.key, changes state, then paints. Name entry reads held key
      * bits directly so letters can auto-repeat; every other state acts on one press and calls
      * Screen.keyReset so a held key acts once.
      */
     static void doFrame(Graphics canvas)
    {
        Font.setFont(Font.FONT_YELLOW);
        
        if(Menu.stady == Menu.STADY_ADD_HISCORE)
        {
            // No key held clears the repeat timer so the next press steps at once; any held key
            // refreshes timeVar2, which keeps the blinking letter visible while keys are down.
            if(Screen.key == 0)
            {
            	timeVar = 0;
            }
            else
            {
                timeVar2 = System.currentTimeMillis();
            }

            scroll = false;

            // Up steps the letter forward, wrapping Z to A; the first frame of a press steps at
            // once, then a held key steps again each time more than SCROLL_DELAY ms have passed.
            if ((Screen.key & Screen.KEY_UP) != 0)
            {
            	if(timeVar == 0)
            	{
            		scroll = true;
                    timeVar = System.currentTimeMillis();
                }
                else if(System.currentTimeMillis() - timeVar > SCROLL_DELAY)
                {
            		scroll = true;
            		timeVar = System.currentTimeMillis();
            	}

                if(scroll)
                {
                    if(Menu.name[Menu.curLetter] < 'Z')
                    {
                        Menu.name[Menu.curLetter]++;
                    }
                    else
                    {
                        Menu.name[Menu.curLetter] = 'A';
                    }
                }
            }
            else if ((Screen.key & Screen.KEY_DOWN) != 0)
            {
            	// Down mirrors up, stepping back and wrapping A to Z.
            	if(timeVar == 0)
            	{
            		scroll = true;
                    timeVar = System.currentTimeMillis();
            	}
                else if(System.currentTimeMillis() - timeVar > SCROLL_DELAY)
                {
            		scroll = true;
                    timeVar = System.currentTimeMillis();
                }

                if(scroll)
                {
                    if(Menu.name[Menu.curLetter] > 'A')
                    {
                        Menu.name[Menu.curLetter]--;
                    }
                    else
                    {
                        Menu.name[Menu.curLetter] = 'Z';
                    }
                }
            }
            else if((Screen.key & Screen.KEY_LEFT) != 0)
            {
                // Left and right move between the three letters, stopping at each end; keyReset
                // makes one press move one letter.
                if(Menu.curLetter > 0)
                {
                    Screen.keyReset();
                    Menu.curLetter--;
                }
            }
            else if((Screen.key & Screen.KEY_RIGHT) != 0)
            {
                if(Menu.curLetter < 2)
                {
                    Screen.keyReset();
                    Menu.curLetter++;
                }
            }
            else if ((Screen.key & Screen.KEY_FIRE) != 0)
            {
                // Fire on the first two letters advances to the next; on the last letter it stores
                // the entry.
                if(Menu.curLetter < 2)
                {
                    Screen.keyReset();
                    SoundEffect.play(SoundEffect.SOUND_CLICK);
                    Menu.curLetter++;
                }
                else
                {
                    // Any failure while saving is ignored; stady then stays STADY_ADD_HISCORE, so
                    // fire can try again.
                    try
                    {
                        // Writes every entry back in the format getHiscore reads: a 4-byte int,
                        // then the name as two-byte chars, so each name must be three letters
                        // long.
                        Menu.scoreString[Menu.position] = new String(Menu.name);

                        byte RS[][] = LoadSave.getRecord();

                        ByteArrayOutputStream bs = new ByteArrayOutputStream();

                        DataOutputStream ds = new DataOutputStream(bs); 

                        for (int i = 0; i < LoadSave.hiscoreListLength; i++)
                        {
                            ds.writeInt(Menu._scoreNum[i]);
                            ds.writeChars(Menu.scoreString[i]);
                        }

                        // Taken before close; DataOutputStream writes straight into bs, so the
                        // bytes are already there.
                        RS[2] = bs.toByteArray();

                        ds.close();

                        LoadSave.setRecord(RS);

                        RS = null;

                        Screen.keyReset();
                        Menu.stady = STADY_HISCORE;

                        Menu.menuText = LoadSave.getImage("m_text.png");
                        
                        Game.level = 0;
                    }
                    catch(Exception e)
                    {
                    }
                }
            }
        }
        else
        {
            // The switch compares the whole masked value, so keys held together match only if
            // their bits equal one key constant. Up pairs with left and down with right. Pause
            // returns to the main menu from any screen and skips painting for this frame.
            switch(Screen.key & 0x7F)
            {
                case Screen.KEY_UP:
                case Screen.KEY_LEFT:
                    moveUp(canvas);
                    Screen.keyReset();
                    break;

                case Screen.KEY_DOWN:
                case Screen.KEY_RIGHT:
                    moveDown(canvas);
                    Screen.keyReset();
                    break;

                case Screen.KEY_FIRE:
                    select();
                    Screen.keyReset();
                    break;

                case Screen.KEY_PAUSE:
                    Menu.stady = STADY_MENU;
                    Screen.keyReset();
                    return;
            }
        }

        // Painting is skipped when Screen.isMenu is false, as after deInit.
        if (Screen.isMenu)
        {
            menuPaint(canvas);
        }
    }

     /**
      * Moves the cursor or help text one step up; the table and about screens ignore it, and
      * nothing moves unless SoundEffect.play returns true for the click.
      */
     static void moveUp(Graphics canvas)
    {
        if ((STADY_ABOUT == Menu.stady) || (STADY_HISCORE == Menu.stady))
        {
            return;
        }

        if (SoundEffect.play(SoundEffect.SOUND_CLICK))
        {
            if(Menu.stady == STADY_HELP)
            {
                Menu.deltaY--;

                if (Menu.deltaY < 0)
                {
                    Menu.deltaY = 0;
                }
            }
            else if(Menu.STADY_EXIT == Menu.stady)
            {
                Menu.quitMenu = 1 - Menu.quitMenu;
            }
            else
            {
                // Moves the highlight up within the three visible rows, and scrolls the window
                // once the highlight is on the top row. If that lands on continue while no game is
                // saved, the highlight is pushed back to row 1, so new game is the highest
                // reachable item.
                if(Menu.localPos > 0)
                {
                    Menu.localPos--;
                }
                else if((Menu.localPos == 0) && (Menu.globalPos > 0))
                {
                    Menu.globalPos--;
                }

                if((Menu.localPos == 0) && (Menu.globalPos == 0) && (!Menu.canContinue))
                {
                    Menu.localPos = 1;
                }
            }
        }
    }

     /**
      * Mirror of moveUp, with help scrolling capped at maxHelpY.
      */
     static void moveDown(Graphics canvas)
    {
        if ((STADY_ABOUT == Menu.stady) || (STADY_HISCORE == Menu.stady))
        {
            return;
        }

        if (SoundEffect.play(SoundEffect.SOUND_CLICK))
        {
            if (Menu.stady == STADY_HELP)
            {
                Menu.deltaY++;

                if (Menu.deltaY > Menu.maxHelpY)
                {
                    Menu.deltaY = Menu.maxHelpY;
                }
            }
            else if(Menu.STADY_EXIT == Menu.stady)
            {
                Menu.quitMenu = 1 - Menu.quitMenu;
            }
            else
            {
                // The window can scroll until globalPos is LOCAL_MENU_ITEMS_COUNT + 1 = 4, where
                // the bottom row is item 4 + 2 = 6, exit.
                if(Menu.localPos < LOCAL_MENU_ITEMS_COUNT_MINUS1)
                {
                    Menu.localPos++;
                }
                else if((Menu.localPos == LOCAL_MENU_ITEMS_COUNT_MINUS1) && (Menu.globalPos < (LOCAL_MENU_ITEMS_COUNT + 1)))
                {
                    Menu.globalPos++;
                }
            }
        }
    }

     /**
      * Acts on fire, but only when the click sound call returns true. On the help, about and table
      * screens it returns to the main menu; on the exit screen it puts the cursor back on new game
      * and sets Screen.quit when quitMenu is 0. Otherwise it runs the highlighted item.
      */
     static void select()
    {
    	if(SoundEffect.play(SoundEffect.SOUND_CLICK))
    	{
            if(Menu.stady == STADY_HELP)
            {
                Menu.stady = STADY_MENU;
                return;
            }
            else if(STADY_ABOUT == Menu.stady)
            {
                Menu.stady = STADY_MENU;
                return;
            }
            else if(STADY_HISCORE == Menu.stady)
            {
                Menu.stady = STADY_MENU;
                return;
            }
            else if(Menu.STADY_EXIT == Menu.stady)
            {
                Menu.stady = Menu.STADY_MENU;
                Menu.localPos = 1;
                Menu.globalPos = 0;
                if(0 == Menu.quitMenu)
                {
                    Screen.quit = true;
                }
                return;
            }

            // Continue loads the saved level and falls through to the new-game case, so startGame
            // gets false for continue (sum 0) and true for new game (sum 1).
            switch(Menu.globalPos + Menu.localPos)
            {
                case Menu.SELECT_CONTINUE:
                    
                    LoadSave.loadLevel();
                    
                case Menu.SELECT_NEWGAME:
                    Screen.startGame(0 != (Menu.globalPos + Menu.localPos));
                    break;

                // Scrolling restarts at the first line after loadHelp computes the limits.
                case Menu.SELECT_HELP:
                    Menu.stady = Menu.STADY_HELP;
                    loadHelp();
                    Menu.deltaY = 0;
                    
                    break;

                case Menu.SELECT_HISCORE:           

                    Menu.stady = Menu.STADY_HISCORE;
                    loadHiscore();
                    
                    break;
                    
                case Menu.SELECT_ABOUT:

                    Menu.stady = Menu.STADY_ABOUT;
                    
                    break;

                // quitMenu starts at 1, so a first fire without moving returns to the menu instead
                // of quitting.
                case Menu.SELECT_EXIT:
                    Menu.quitMenu = 1;
                    Menu.stady = Menu.STADY_EXIT;
                    break;
                    
                // Flips the live flag and the stored byte together, then returns at once; the
                // stored byte becomes 0 only from 1, and any other value becomes 1.
                case Menu.SELECT_SOUND:

                    byte[][] RS = LoadSave.getRecord();

                    Screen.sound = !Screen.sound;

                    if(RS[0][0] == 1)
                    {
                        RS[0][0] = 0;
                    }
                    else
                    {
                        RS[0][0] = 1;
                    }
                        
                    LoadSave.setRecord(RS);

                    RS = null;
                    return;
            }
        }
    }

    /**
     * Draws the up arrow in the row above the visible items and the down arrow in the row below,
     * each as one row of m_text.png seen through a one-item clip. The row shown is clip top minus
     * image top, over the item height. Up shows row 7 when it can scroll and row 16 otherwise;
     * down shows row 8 or row 17.
     */
    static void drawArrows(Graphics canvas)
    {
        canvas.setClip(Menu.MENU_TEXT_BEGIN_X, Menu.MENU_TEXT_BEGIN_Y - Menu.menuItemHeight,
                        100, Menu.menuItemHeight);

        // Up is active only when the highlight is on the top row and the window can still scroll;
        // down only when it is on the bottom row and globalPos is below 7 - 3 = 4.
        if (((Menu.globalPos > 0) & (Menu.localPos == 0)))
        {
            canvas.drawImage(Menu.menuText, Menu.MENU_TEXT_BEGIN_X,
                            Menu.MENU_TEXT_BEGIN_Y - 8 * Menu.menuItemHeight, 0);
        }
        else
        {
            canvas.drawImage(Menu.menuText, Menu.MENU_TEXT_BEGIN_X,
                            Menu.MENU_TEXT_BEGIN_Y - 17 * Menu.menuItemHeight, 0);
        }

        canvas.setClip(Menu.MENU_TEXT_BEGIN_X, Menu.MENU_TEXT_BEGIN_Y + Menu.menuItemHeight * (LOCAL_MENU_ITEMS_COUNT),
                        100, Menu.menuItemHeight);

        if (((Menu.globalPos < (MENU_ITEMS_COUNT - (LOCAL_MENU_ITEMS_COUNT))) & (Menu.localPos == (LOCAL_MENU_ITEMS_COUNT - 1))))
        {
            canvas.drawImage(Menu.menuText, Menu.MENU_TEXT_BEGIN_X,
                            Menu.MENU_TEXT_BEGIN_Y - 5 * Menu.menuItemHeight, 0);
        }
        else
        {
            canvas.drawImage(Menu.menuText, Menu.MENU_TEXT_BEGIN_X,
                            Menu.MENU_TEXT_BEGIN_Y - 14 * Menu.menuItemHeight, 0);
        }
    }

    /**
     * Uses the same arrow rows as drawArrows, placed above the help area at MENU_START and on the
     * bottom screen row, and keyed on deltaY against 0 and maxHelpY.
     */
    static void drawArrowsHelp(Graphics canvas)
    {
        canvas.setClip(Menu.MENU_TEXT_BEGIN_X,
                            Menu.MENU_START - Menu.menuItemHeight, 100, Menu.menuItemHeight);

        if (Menu.deltaY > 0)
        {
            canvas.drawImage(Menu.menuText, Menu.MENU_TEXT_BEGIN_X, Menu.MENU_START - 8 * Menu.menuItemHeight, 0);
        }
        else
        {
            canvas.drawImage(Menu.menuText, Menu.MENU_TEXT_BEGIN_X, Menu.MENU_START - 17 * Menu.menuItemHeight, 0);
        }

        canvas.setClip(Menu.MENU_TEXT_BEGIN_X, 130 - Menu.menuItemHeight,
                            100, Menu.menuItemHeight);

        if (Menu.deltaY < (Menu.maxHelpY))
        {
            canvas.drawImage(Menu.menuText, Menu.MENU_TEXT_BEGIN_X, 130  - 9 * Menu.menuItemHeight, 0);
        }
        else
        {
            canvas.drawImage(Menu.menuText, Menu.MENU_TEXT_BEGIN_X, 130  - 18 * Menu.menuItemHeight, 0);
        }
    }


     /**
      * Paints the screen for the current stady; each state sets its own clip first, because
      * earlier drawing can leave a narrow one.
      */
     static void menuPaint(Graphics canvas)
    {
        switch (Menu.stady)
                {
                    case Menu.STADY_MENU:

                        drawBackground(canvas);

                        // Each visible row k clips to its slot and offsets the strip so one image
                        // row shows through. Highlighted items use rows 0 to 6 and others rows 9
                        // to 15, both chosen by globalPos + k: globalPos 2 and k 1 show row 3 if
                        // highlighted, else row 12. A disabled continue shows row 18, and sound
                        // while off shows row 19 when highlighted, else row 21.
                        for(int k = 0; k < LOCAL_MENU_ITEMS_COUNT; k++)
                        {
                            canvas.setClip(Menu.MENU_TEXT_BEGIN_X, Menu.MENU_TEXT_BEGIN_Y + k * Menu.menuItemHeight,
                                        100, Menu.menuItemHeight);

                            if ((k == 0) && (Menu.globalPos == 0) && (!Menu.canContinue))
                            {
                                canvas.drawImage(Menu.menuText, Menu.MENU_TEXT_BEGIN_X, Menu.MENU_TEXT_BEGIN_Y - 18 * Menu.menuItemHeight, 0);
                            }
                            else if ((Menu.globalPos + k) == Menu.SELECT_SOUND && (!Screen.sound))
                            {

                                if (Menu.localPos == k)
                                {
                                    canvas.drawImage(Menu.menuText, Menu.MENU_TEXT_BEGIN_X,
                                                                                Menu.MENU_TEXT_BEGIN_Y - 19 * Menu.menuItemHeight + k * Menu.menuItemHeight, 0);
                                }
                                else
                                {
                                    canvas.drawImage(Menu.menuText, Menu.MENU_TEXT_BEGIN_X,
                                                                                 Menu.MENU_TEXT_BEGIN_Y - 21 * Menu.menuItemHeight + k * Menu.menuItemHeight, 0);
                                }
                            }
                            else
                            {
                                if (Menu.localPos == k)
                                {
                                    canvas.drawImage(Menu.menuText, Menu.MENU_TEXT_BEGIN_X, Menu.MENU_TEXT_BEGIN_Y - Menu.globalPos * Menu.menuItemHeight, 0);
                                }
                                else
                                {
                                    canvas.drawImage(Menu.menuText, Menu.MENU_TEXT_BEGIN_X, Menu.MENU_TEXT_BEGIN_Y - (9 + Menu.globalPos) * Menu.menuItemHeight, 0);
                                }
                            }
                        }
                        drawArrows(canvas);

                        break;

                    case Menu.STADY_HELP:
                        canvas.setClip(0, 0, 130, 130);

                        canvas.drawImage(Menu.menuBackground, 0, 0, 0);

                        // Draws menuHelpCnt lines starting at help line deltaY, from MENU_START
                        // down.
                        Font.drawStringHCenter(Menu.TEXT_HELP, Menu.deltaY, Menu.menuHelpCnt, 130 / 2, Menu.MENU_START, canvas);

                        canvas.setClip(0, Menu.MENU_START, 130, Menu.MENU_HEIGHT);

                        drawArrowsHelp(canvas);

                        break;

                    case Menu.STADY_HISCORE:
                        canvas.setClip(0, 0, 130, 130);

                        canvas.drawImage(Menu.menuBackground, 0, 0, 0);

                        // Draws from index length - 1 down to 0; index 0, the lowest score, is at
                        // the bottom, 110 pixels down, and each higher index sits 8 pixels higher.
                        // The label is 10 - i, padded with a space except for index 0, so with ten
                        // entries the top row reads " 1." and the bottom "10.".
                        for(int i = LoadSave.hiscoreListLength; i-- > 0; )
                        {
                            Font.drawStringHCenter(new StringBuffer((i != 0) ? " ":"").append(10 - i).append(". ").append(Menu.scoreString[i]).append(" ").append(Menu.scoreNum[i]),
                            							130 / 2 - HISCORE_DELTA_LEFT_FROM_CENTER, 
                            							130 - i * SPACE_BETWEEN_HISCORE_STRINGS - HISCORE_END, canvas);
                        }
                    
                        break;

                    case Menu.STADY_ABOUT:

                        canvas.setClip(0, 0, 130, 130);

                        canvas.drawImage(Menu.menuBackground, 0, 0, 0);
                        canvas.drawImage(Menu.menuTop, 0, 0, 0);

                        Font.drawStringHCenter(Menu.TEXT_ABOUT, 130 / 2, Menu.MENU_TEXT_BEGIN_Y, canvas);

                        break;

                     case Menu.STADY_EXIT:

                        canvas.setClip(0, 0, 130, 130);

                        canvas.drawImage(Menu.menuBackground, 0, 0, 0);
                        canvas.drawImage(Menu.menuTop, 0, 0, 0);

                        // The quit image is centred on screen.
                        canvas.drawImage(Menu.imgQuit,
                                                            (130 - Menu.imgQuit.getWidth())/2,
                                                            (130 - Menu.imgQuit.getHeight())/2, 0);

                        final int yItem = (130 - Menu.imgQuit.getHeight() + Font.currentFontHeight)/2;

                        canvas.setColor(255, 255, 0);
                        // The yellow box marks the choice: left at x 39 for quitMenu 0, right at x
                        // 69 for 1, two font lines tall from the middle of the screen.
                        canvas.drawRect(130/2 + Menu.quitMenu*30 - 25 - 1,
                                                                            130 / 2,
                                                                            25, Font.currentFontHeight*2);


                        Font.drawStringHCenter(Menu.TEXT_EXIT, 130 / 2, yItem, canvas);

                        break;

                    case Menu.STADY_ADD_HISCORE:

                        drawBackground(canvas);
                        
                        canvas.setClip(0, 0, 130, 130);

                        // Title, score, rank and name sit at 0, 4, 6 and 8 font lines below
                        // MENU_TEXT_BEGIN_Y - 10; the rank is list length minus position, so with
                        // ten entries the top slot, 9, shows 1.
                        Font.drawStringHCenter(Menu.TEXT_HIGHSCORE, 130/2, Menu.MENU_TEXT_BEGIN_Y - 10, canvas);
                        Font.drawStringHCenter(new StringBuffer().append(Game.score), 130/2,
                                                                        Menu.MENU_TEXT_BEGIN_Y - 10+ 4*Font.currentFontHeight, canvas);
                        Font.drawStringHCenter(new StringBuffer().append((LoadSave.hiscoreListLength - Menu.position)),
                                                                                130/2,
                                                                                Menu.MENU_TEXT_BEGIN_Y - 10+ 6*Font.currentFontHeight, canvas);

                         canvas.setClip(0, 0, 130, 130);

                        // A copy is drawn so blanking the current letter does not change the name
                        // itself.
                        final char[] name_t = new char[Menu.name.length];

                        for(int k = 0; k < Menu.name.length; k++)
                        {
                            name_t[k] = Menu.name[k];
                        }

                        // blink the letter being edited
                        if(System.currentTimeMillis() - timeVar2 > 1000)
                        {
                            // After a full second the cycle restarts; between SPLASH_DELAY and one
                            // second the letter is blanked, so it shows for 500 ms and hides for
                            // 500 ms. Held keys keep resetting timeVar2 in doFrame, so the letter
                            // stays visible while editing.
                            timeVar2 = System.currentTimeMillis();
                        }
                        else if(System.currentTimeMillis() - timeVar2 > SPLASH_DELAY)
                        {
                            name_t[Menu.curLetter] = ' ';
                        }

                        Font.drawStringHCenter(new StringBuffer().append(name_t), 130/2,
                                                                    Menu.MENU_TEXT_BEGIN_Y - 10 + Font.currentFontHeight*8, canvas);

                        break;
                }
    }



    /**
     * Used when the table is opened from the menu: position is reset to 0 and the stored entries
     * are read.
     */
    static void loadHiscore()
    {
        Menu.position = 0;
        getHiscore();
    }

     /**
      * Shifts entries 1 to pos down one place in all three arrays, dropping entry 0, the lowest
      * score, and leaving slot pos free for the new entry; pos 0 moves nothing, so the new score
      * simply replaces the lowest.
      */
     static void scrollHiscore(int pos)
    {
        for(int count = 1; count <= pos; count++)
        {
            Menu._scoreNum[count - 1] = Menu._scoreNum[count];
            Menu.scoreNum[count - 1] = Menu.scoreNum[count];
            Menu.scoreString[count - 1] = Menu.scoreString[count];
        }
    }

    /**
     * Called after a game: reloads the menu images, clears the saved-game flag when there is no
     * game to continue, reads the table, then chooses name entry or the plain table. The list is
     * ordered lowest first, so a score qualifies when it is at least entry 0.
     */
    static void addHiScore()
    {
        Menu.menuBackground = LoadSave.getImage("m_back.png");
        Menu.menuTop = LoadSave.getImage("m_top.png");
        Menu.menuText = LoadSave.getImage("m_text.png");

        byte[][] RS = LoadSave.getRecord();

        if(!Menu.canContinue)
        {
            RS[1][0] = 0;
            LoadSave.setRecord(RS);
        }

        RS = null;

        getHiscore();

        Screen.keyReset();

        Menu.stady = STADY_ADD_HISCORE;

        if (Game.score >= Menu._scoreNum[0])
        {
            int hiscore = Game.score;

            // Scans from the top for the first entry the score reaches, which is the highest slot
            // it earns; ties place the new score above the old. With 100, 200, 300 and a score of
            // 250 the scan stops at index 1, 200 moves down to index 0 dropping 100, and the list
            // becomes 200, 250, 300.
            for (int i = LoadSave.hiscoreListLength - 1; i >= 0; i--)
            {
                if (hiscore >= Menu._scoreNum[i])
                {
                    scrollHiscore(i);

                    Menu.position = i;

                    Menu.name = "AAA".toCharArray();
                    Menu.curLetter = 0;
                    Menu._scoreNum[i] = hiscore;

                    // Zero-pads to six digits by keeping the last six characters: 4321 becomes
                    // 004321, and a seven-digit score keeps only its last six digits.
                    String t = new StringBuffer().append("000000").append(hiscore).toString();

                    t = t.substring(t.length() - 6, t.length());

                    Menu.scoreNum[i] = t;

                    break;
                }
            }

            Menu.stady = Menu.STADY_ADD_HISCORE;

        }
        else
        {
            Menu.stady = STADY_HISCORE;
        }
    }

     /**
      * Rebuilds the three arrays from record slot 2, reading an int score and three name chars per
      * entry, and formats each score as six digits. If reading fails the exception is ignored, and
      * the entries not yet read keep their defaults, 0 and null.
      */
     static void getHiscore()
    {
        Menu.scoreString = null;
        Menu.scoreString = new String[LoadSave.hiscoreListLength];

        Menu.scoreNum = null;
        Menu.scoreNum = new String[LoadSave.hiscoreListLength];

        Menu._scoreNum = null;
        Menu._scoreNum = new int[LoadSave.hiscoreListLength];

        byte RS[][] = LoadSave.getRecord();

        ByteArrayInputStream bs = new ByteArrayInputStream(RS[2]);
        DataInputStream ds = new DataInputStream(bs);

        try
        {
            for (int i = 0; i < LoadSave.hiscoreListLength; i++)
            {
                int s = ds.readInt();

                Menu._scoreNum[i] = s;

                String t = new StringBuffer().append("000000").append(s).toString();

                Menu.scoreNum[i] = t.substring(t.length() - 6, t.length());

                Menu.scoreString[i] = new StringBuffer().append(ds.readChar()).append(ds.readChar()).append(ds.readChar()).toString();

                t = null;
            }

            ds.close();
        }
        catch (Exception e)
        {
        }

        RS = null;

        System.gc();
    }

    
    /**
     * Releases the menu images and text and clears Screen.isMenu, so doFrame no longer paints.
     */
    static void deInit()
    {
        Menu.imgQuit = null;

        Menu.menuBackground = null;
        
        Menu.menuText = null;
        
        Menu.menuTop = null;

        Menu.TEXT_ABOUT = null;
        Menu.TEXT_EXIT = null;
        Menu.TEXT_HELP = null;
        Menu.TEXT_HIGHSCORE = null;
        
        System.gc();

        Screen.isMenu = false;
    }
    
    
    
}
