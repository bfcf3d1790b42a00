/*
 * Runs the garage screen, where the player spends Game.money on repairs, engine levels and turbo
 * levels, or continues into the game. init loads images and text and calls reset, which selects
 * the repair row and copies the owned engine and turbo levels into the buy_* preview values. Each
 * frame, doFrame applies the pressed keys to those values and to Game, then calls garagePaint.
 * garagePaint slides the selected row's panel left and the previous one back, while drawing names,
 * prices and money. The continue row saves and starts the game, and deInit drops the loaded images
 * and text.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Garage {

	
	
    //const
    static final int	DAMAGE_COST = 50;
	
	
	
    /**
     * Text tables from Font.getTextArray, so slot 0 holds the last text line and the highest slot
     * the first.
     */
    static byte HELP[][];
    static byte ENGINE_NAMES[][];
    static byte TURBO_NAMES[][];
    static byte UPGRADE_CATEGORIES[][];

    /**
     * Price per engine level 0..MAX_ENGINE; buying charges the full price of the chosen level.
     */
    static final int [] ENGINE_COST = {0,1500,2550,3100,4650,5200,6850,7500,8100};
    static final int MAX_ENGINE = 8;
    /**
     * Price per turbo level 0..MAX_TURBO, charged in full like the engine prices.
     */
    static final int [] TURBO_COST = {0,2350,4900,9000,15600,22800,30000};
    static final int MAX_TURBO = 6;

    /**
     * The selected row, 1..4, matching the UPGRADE_* and CONTINUE values.
     */
    static int current_upgrade = 1;

	final static int UPGRADE_DAMAGE = 1;
	final static int UPGRADE_ENGINE = 2;
	final static int UPGRADE_TURBO  = 3;
    final static int CONTINUE 	    = 4;
		
	
	final static int deltaY = 14;
	final static int delta_cat_Y = 2;
	
	final static int CURSOR_X = 128 - 16;
	/**
	 * Panel y per row: slot 0 is the money header, slots 1 to 4 are the selectable rows.
	 */
	final static int CURSOR_Y[] = { 
									  1
						            , 24
									, 56
		                            , 88
									, 120
								}; 

	final static int moneyX = 128 - 48;
	/**
	 * Y of the price line for rows 0 to 3; the continue row has none.
	 */
	final static int moneyY[] = { 13 
			                                , 46
			                                , 77
			                                , 110
			                              };
	
	final static int delta_menu   = 8;
	final static int menu_width_normal = 54;
	final static int PANEL_HEIGHT = 8;
	
	/**
	 * How far each row's panel slides left while selected; slot 0 is the header, which is never
	 * selected.
	 */
	static int delta_x_max[] = {0, 20, 40, 40, 20};
	
	
	/**
	 * Slide state: to_left_* is the row whose panel moves out toward its delta_x_max, and
	 * to_right_* is the previously selected row moving back to 0.
	 */
	static int to_left_x;
	static int to_right_x;
	static int to_left_ind;
	static int to_right_ind;
	
	
	
	final static int HELP_X = 10;
	final static int HELP_Y = 10;
	
	final static int REPAIR_BAR_UP = 4;
	
	
	//=== variables
	static int buy_damage = 0;
	/**
	 * Engine and turbo levels being previewed; keys never take them below the owned level, and
	 * they are applied to Game only on fire.
	 */
	static int buy_motor = 0;
	static int buy_turbo = 0;
	//===

	static Image Garage_Background = null;
	static Image Garage_Menu = null;
	static Image Img_Repair_Bar = null;

	
	
	static void reset()
	{
		//===========================
		current_upgrade = 1; // init garage
		
		
		// Starts with the repair row as the panel sliding out and row 2 as the one already at
		// rest.
		to_left_x = 0;
		to_right_x = 0;
		to_left_ind = 1;
		to_right_ind = 2;

		
		buy_motor = Game.motor; buy_turbo = Game.turbo;
		buy_damage = 0;
		//============================
	}
	
	
    static void init() {
    	Garage_Background = LoadSave.getImage("garage.png");
		Garage_Menu = LoadSave.getImage("g_menu.png");
		Img_Repair_Bar = LoadSave.getImage("repair.png");
		reset();
		
		
		loadText();
		
		Screen.isGarage = true;
    }

    final static void loadText() {
    	// Help text is loaded only while Game.firstGarage holds, matching drawBackground, which
    	// draws it only then. All these tables get glyph indices from whatever font is current at
    	// this call.
    	if ( Game.firstGarage )
	HELP = Font.getTextArray("garage_help");
    	
	ENGINE_NAMES = Font.getTextArray("engine_names");
	TURBO_NAMES  = Font.getTextArray("turbo_names");
    	UPGRADE_CATEGORIES = Font.getTextArray("upgrade_categories");
    }

    
    static void drawBackground(Graphics g) {
		
		g.setClip(0,0,130,130);
		g.drawImage(Garage_Background, 0, 0, 0);
		

		if (Game.firstGarage ) {
			
			Font.setFont(Font.FONT_YELLOW);
			// Help lines are centered on x 56, one currentFontHeight apart.
			Font.drawStringHCenter(HELP, 56, HELP_Y, g);
		}
		
    }

    // main function in garage
    
    static void doFrame(Graphics g)
    {
     	
		// fire: buy selected upgrade or leave
		if (( Screen.key & Screen.KEY_FIRE) != 0 ) {
			// Retries the click sound until play returns true before handling the key; up and down
			// wait the same way.
			while ( !SoundEffect.play(SoundEffect.SOUND_CLICK) ) {
				
			}
			//
			switch(current_upgrade) {
            case UPGRADE_ENGINE:
            	//engine
            	if (Game.money >= ENGINE_COST[buy_motor] && buy_motor != Game.motor)
            	{
            		Game.motor = buy_motor;
                    // The forward speed step grows by one per engine level; e.g. level 3 gives
                    // DELTA_X_FORWARD_INIT + 3.
                    Game.DELTA_X_FORWARD = Game.DELTA_X_FORWARD_INIT + buy_motor;
                    
        			Game.money-=ENGINE_COST[buy_motor];
            	}
                break;
            case UPGRADE_TURBO:
            	//turbo

            	if (Game.money >= TURBO_COST[buy_turbo] && buy_turbo != Game.turbo)
				{
    				Game.turbo = buy_turbo;
        			Game.money-=TURBO_COST[buy_turbo];
				}


                break;
            case CONTINUE:
                // exit garage
				Game.firstGarage = false;
                // Clearing firstGarage makes later visits skip the help text. A byte of the first
                // record is cleared and stored before the level is saved and the game starts.
                byte record[][] = LoadSave.getRecord();
                
                record[0][1] = 0;
                LoadSave.setRecord(record);
                record = null;
		
                System.gc();
                LoadSave.saveLevel();
                Screen.startGame(false); // load default
                break;
            }
		}


		
		// up
		if (( Screen.key & Screen.KEY_UP) != 0 ) {
			
			while ( !SoundEffect.play(SoundEffect.SOUND_CLICK) ) {
				
			}
	    	// Up wraps from 1 to 4: 1 becomes 0, which is then replaced by 4.
	    	current_upgrade--;
            if (current_upgrade == 0) {
                current_upgrade = 4;
            }
	    	
	    	
	    	// The old incoming row becomes the outgoing one and keeps its offset, so it slides
	    	// back from wherever it had reached.
	    	to_right_ind = to_left_ind;
	    	to_left_ind = current_upgrade;
	    	to_right_x = to_left_x;
	    	to_left_x = 0;
            		
			
		}
		
		// down
		if (( Screen.key & Screen.KEY_DOWN) != 0 ) {
			while ( !SoundEffect.play(SoundEffect.SOUND_CLICK) ) {
				
			}
            // Down cycles through 1..4: 4 % 4 is 0, plus one gives 1, while 2 gives 3.
            current_upgrade %= 4;
            current_upgrade++;
		

	    	
	    	to_right_ind = to_left_ind;
	    	to_left_ind = current_upgrade;
	    	to_right_x = to_left_x;
	    	to_left_x = 0;
	    	
            
    		
			
		}


		// buy
		if (( Screen.key & Screen.KEY_LEFT) != 0 ) {
			
			// Left lowers a preview level toward the owned one, or on the repair row buys one
			// repair if money and damage allow.
			switch(current_upgrade) {
            case UPGRADE_ENGINE:
            	if (buy_motor > Game.motor) {
            		buy_motor--;
            	}
            	
                break;
            case UPGRADE_TURBO:
            	if (buy_turbo > Game.turbo) {
            		buy_turbo--;
            	}
            	
            	break;
            case UPGRADE_DAMAGE:
            	// The repair applies to Game at once; e.g. with 120 money and 3 damage, two
            	// presses succeed and the third fails the money check.
            	if (DAMAGE_COST <= Game.money && Game.damage > 0)
				{
            		
            		buy_damage++;
            		Game.damage --;
            		Game.money -= DAMAGE_COST;
				}
            	break;

            }
		}
		
		
		if (( Screen.key & Screen.KEY_RIGHT) != 0 ) {
			
			
			// Right raises a preview level up to its maximum, or refunds one repair bought during
			// this visit.
			switch(current_upgrade) {
            case UPGRADE_ENGINE:
                if ( buy_motor < MAX_ENGINE ) {
                	buy_motor++;
                }
                
                
                break;
            case UPGRADE_TURBO:
                if (buy_turbo < MAX_TURBO) {
                	buy_turbo ++;
                }
            	break;
            case UPGRADE_DAMAGE:
            	if ( buy_damage > 0 ) {
            		buy_damage --;
            		Game.damage ++;
            		Game.money += DAMAGE_COST;
            	}
            	break;

            }
		}
		
		if (Screen.isGarage)
			garagePaint(g);
	}    
    
    static void garagePaint(Graphics g) {
    	
    	int cur_delta_x = 0;
    	
    	// Clearing the key here means each key value acts on only one frame.
    	Screen.key = 0;
    	drawBackground(g);
    	
    	// to left index
    	if (to_left_x < delta_x_max[to_left_ind]) {
       		to_left_x += 8;
   		}
    	if (to_left_x > delta_x_max[to_left_ind]) {
       		to_left_x = delta_x_max[to_left_ind];
   		}
    	if (to_right_x > 0) {
       		to_right_x -= 8;
   		}
    	if (to_right_x < 0) {
       		to_right_x = 0;
   		}
    	// The continue row's panel is clipped to PANEL_HEIGHT, so only that strip of the menu
    	// image shows.
    	if (to_left_ind < 4)
    		g.setClip(0,0,130,130);
    	else
    		g.setClip(0,CURSOR_Y[4],130,PANEL_HEIGHT);
    		
    	// Panels are drawn at x 76 minus their slide offset.
    	g.drawImage(Garage_Menu, 76 - to_left_x, CURSOR_Y[to_left_ind], 0);	

    	// to right index 

    	if (to_right_ind < 4)
    		g.setClip(0,0,130,130);
    	else
    		g.setClip(0,CURSOR_Y[4],130,PANEL_HEIGHT);

    	g.drawImage(Garage_Menu, 76 - to_right_x, CURSOR_Y[to_right_ind], 0);
    	
    	// draw upgrade description and money.
    	Font.setFont(Font.FONT_YELLOW);
    	    	
    	Font.drawString(UPGRADE_CATEGORIES[0],
    			moneyX
    			,CURSOR_Y[0] + delta_cat_Y,
    			g);
    	
		Font.drawString(new StringBuffer().append(Game.money),
				moneyX
				, moneyY[0],
				g);

    	// Each row's text moves with its panel: the offset is to_left_x if the row is incoming,
    	// to_right_x if outgoing, and 0 otherwise.
    	if (to_left_ind == 1)
    		cur_delta_x = to_left_x;
    	else
    		if (to_right_ind == 1) {
    			cur_delta_x = to_right_x;
    		} else {
    			cur_delta_x = 0;
    		}
    	


    	
    	// draw repair bar 
    	
        //=== money
    	g.setClip(0,0,130,130);

    	int x, y;
    	// repair bar always follow money
        
        x = moneyX - cur_delta_x;
    	// The repair bar sits REPAIR_BAR_UP pixels above the repair price line and slides with row
    	// 1.
    	y = moneyY[1] - Img_Repair_Bar.getHeight() - REPAIR_BAR_UP;

		if ( Game.damage > 0 ) {
				
	    	// The clip width reveals 4 pixels per damage point plus 1; e.g. damage 3 shows 13
	    	// pixels of the bar.
	    	g.setClip(x, y,
				1 + Game.damage * 4
				,Img_Repair_Bar.getHeight() 
				);
	    	g.drawImage(Img_Repair_Bar,  x, y,  0);
		}
        //=== 
    	// active menu.


    	// draw dynamic menu .
    	if ( current_upgrade == UPGRADE_DAMAGE )
    		Font.setFont(Font.FONT_YELLOW);
    	else
    		Font.setFont(Font.FONT_GREEN);
    	
    	Font.drawString(UPGRADE_CATEGORIES[UPGRADE_DAMAGE],
    			
				moneyX - cur_delta_x
                                ,CURSOR_Y[1] + delta_cat_Y,		
    			g);
    	
		// The repair row shows the money spent on repairs during this visit.
		Font.drawString(new StringBuffer().append(buy_damage*DAMAGE_COST),
				moneyX - cur_delta_x,
				
				moneyY[1],	
				
				g);
    	
    	
		if (to_left_ind == 2)
    		cur_delta_x = to_left_x;
    	else
    		if (to_right_ind == 2) {
    			cur_delta_x = to_right_x;
    		} else {
    			cur_delta_x = 0;
    		}
    	
    	if ( current_upgrade == UPGRADE_ENGINE )
    		Font.setFont(Font.FONT_YELLOW);
    	else
    		Font.setFont(Font.FONT_GREEN);
    	
    	Font.drawString(UPGRADE_CATEGORIES[UPGRADE_ENGINE],
				moneyX - cur_delta_x
                                ,CURSOR_Y[2] + delta_cat_Y,		
			g);
        
        // An unaffordable higher engine level is shown in green; the font stays set, so the price
        // line below also shows in green.
        if (Game.money < ENGINE_COST[buy_motor] && buy_motor > Game.motor) {
            Font.setFont(Font.FONT_GREEN);
        }
        // Slot length-1-buy_motor holds text line buy_motor, because getTextArray stores lines in
        // reverse.
        Font.drawString(ENGINE_NAMES[ENGINE_NAMES.length - 1 - buy_motor],
        		moneyX - cur_delta_x
                        ,CURSOR_Y[2] + deltaY,
                        g);
        

        // At the owned level, the text's last line (slot 0) is shown in place of a price.
        if (buy_motor == Game.motor) {
            Font.drawString(ENGINE_NAMES[0],
                    moneyX - cur_delta_x,
                    moneyY[2],
                    g);
        } else {
            Font.drawString(new StringBuffer().append(ENGINE_COST[buy_motor]),
                    moneyX - cur_delta_x,
                    moneyY[2],
                    g);
        }
        
        
        if (to_left_ind == 3)
    		cur_delta_x = to_left_x;
    	else
    		if (to_right_ind == 3) {
    			cur_delta_x = to_right_x;
    		} else {
    			cur_delta_x = 0;
    		}
        
        if ( current_upgrade == UPGRADE_TURBO )
    		Font.setFont(Font.FONT_YELLOW);
    	else
    		Font.setFont(Font.FONT_GREEN);
        
    	Font.drawString(UPGRADE_CATEGORIES[UPGRADE_TURBO],
    			moneyX - cur_delta_x
                        ,CURSOR_Y[3] + delta_cat_Y,		
			g);
        
        	// Turbo follows the engine row: green when unaffordable, name from the reversed slot,
        	// and slot 0 shown at the owned level.
        	if (Game.money < TURBO_COST[buy_turbo] && buy_turbo > Game.turbo) {
                Font.setFont(Font.FONT_GREEN);
            }
        	
        	Font.drawString(TURBO_NAMES[TURBO_NAMES.length - 1-buy_turbo],
        			moneyX - cur_delta_x
                        ,CURSOR_Y[3] + deltaY,
                        g);
	            
        	if (buy_turbo == Game.turbo) {
				Font.drawString(TURBO_NAMES[0],
	                    moneyX - cur_delta_x,
	                    moneyY[3],
	                    g);
			} else {
	            Font.drawString(new StringBuffer().append(TURBO_COST[buy_turbo]), moneyX - cur_delta_x, moneyY[3], g);
			}
        
        if (to_left_ind == 4)
    		cur_delta_x = to_left_x;
    	else
    		if (to_right_ind == 4) {
    			cur_delta_x = to_right_x;
    		} else {
    			cur_delta_x = 0;
    		}
        
        if ( current_upgrade == CONTINUE )
    		Font.setFont(Font.FONT_YELLOW);
    	else
    		Font.setFont(Font.FONT_GREEN);
        
        
    	// The continue row shows only its label.
    	Font.drawString(UPGRADE_CATEGORIES[CONTINUE],
    			moneyX - cur_delta_x
                        ,CURSOR_Y[4] + delta_cat_Y,		
			g);
            	
        
    	
    }
	
    /**
     * Drops the image and text references and clears Screen.isGarage; init must run again before
     * garagePaint can draw.
     */
    static void deInit() {
    	Garage_Background = null;
    	Garage_Menu = null;
        Img_Repair_Bar = null;
        
        
        HELP = null;
    	ENGINE_NAMES = null;
        TURBO_NAMES = null;
    	UPGRADE_CATEGORIES = null;
        
        System.gc();
        
    	Screen.isGarage = false;
    }

}
