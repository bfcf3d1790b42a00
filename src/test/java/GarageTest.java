/*
 * Plays one game through the garage, with JUnit's name order fixing the steps and each test
 * starting from the state the one before left. s1 finishes track one, s2 and s3 buy in the garage
 * and continue, s4 quits and continues the saved game, s5 crashes into a game over and s6 finishes
 * the last track into a hiscore entry.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GarageTest extends GameTestBase {

    /**
     * Money when the player was placed before the line, so the bonus is the difference.
     */
    static int moneyAtFinish;

    // the player rides over the finish line with the given number of riders ahead
    static void finish(int ridersAhead) {
        serially(() -> {
            // Forty pixels before the finish, at 32 pixels a cell, on road 1.
            ride(Game.maxCells * 32 - 40, 1);
            for (int i = 0; i < 7; i++) {
                // The first ridersAhead riders are put 100 pixels past the finish and the rest at
                // 0; these positions are pixels times 50, as Game.x is in ride.
                Game.roboX1[i] = (i < ridersAhead ? Game.maxCells * 32 + 100 : 0) * 50;
            }
            moneyAtFinish = Game.money;
        });
        // Gas is held until the race sets a place.
        holdUntil(RIGHT, () -> Game.place >= 0);
    }

    @Test
    public void s1_job06_placeAndBonusThenTheGarageForTheNextTrack() {
        race(Menu.SELECT_NEWGAME);
        finish(2);
        waitFor(() -> Screen.task == Screen.DO_GARAGE);
        // With two riders ahead the place is 2, counted from 0, and it pays MONEY_THIRD.
        assertEquals(2, Game.place);
        assertEquals(Game.MONEY_THIRD, Game.money - moneyAtFinish);
        assertEquals(1, Game.level);
    }

    @Test
    public void s2_garageChargesThePricesRefusesWhatIsNotPaidAndRepairs() {
        serially(() -> {
            Game.money = 1600;
            Game.damage = 1;
            // Re-reads the garage choices from the values just set.
            Garage.reset();
        });
        // Repair row: LEFT repairs for DAMAGE_COST, a second LEFT does nothing, and RIGHT takes
        // the repair back and refunds it.
        tap(LEFT);
        assertEquals(0, Game.damage);
        assertEquals(1600 - Garage.DAMAGE_COST, Game.money);
        tap(LEFT);
        assertEquals(0, Game.damage);
        tap(RIGHT);
        assertEquals(1, Game.damage);
        assertEquals(1600, Game.money);
        tap(RIGHT);
        assertEquals(1, Game.damage);

        tap(DOWN);
        tap(LEFT);
        assertEquals(0, Garage.buy_motor);
        tap(RIGHT);
        tap(RIGHT);
        // The engine two steps right of the owned one is not bought: motor and money stay as they
        // were.
        tap(FIRE);
        assertEquals(0, Game.motor);
        assertEquals(1600, Game.money);
        tap(LEFT);
        tap(FIRE);
        assertEquals(1, Game.motor);
        assertEquals(1600 - Garage.ENGINE_COST[1], Game.money);
        // Engine 1 adds one to the forward speed step.
        assertEquals(Game.DELTA_X_FORWARD_INIT + 1, Game.DELTA_X_FORWARD);
        // The choice cannot go below the engine now owned.
        tap(LEFT);
        assertEquals(1, Garage.buy_motor);

        tap(DOWN);
        // Eight steps stop at MAX_TURBO, and FIRE there leaves the turbo at 0.
        for (int i = 0; i < 8; i++) {
            tap(RIGHT);
        }
        assertEquals(Garage.MAX_TURBO, Garage.buy_turbo);
        tap(FIRE);
        assertEquals(0, Game.turbo);
    }

    @Test
    public void s3_job11_rowsWrapHelpOnTheFirstVisitContinueSaves() {
        assertTrue(Game.firstGarage);
        assertNotNull(Garage.HELP);
        // Two DOWNs from the turbo row wrap to the repair row, and UP from there wraps to
        // CONTINUE.
        tap(DOWN);
        tap(DOWN);
        assertEquals(Garage.UPGRADE_DAMAGE, Garage.current_upgrade);
        tap(UP);
        assertEquals(Garage.CONTINUE, Garage.current_upgrade);
        holdUntil(FIRE, () -> Screen.task == Screen.DO_GAME);
        assertFalse(Game.firstGarage);
        byte[][] RS = LoadSave.getRecord();
        // Settings byte 1 is 0 once the garage help has been seen, and the saved game's flag byte
        // is set.
        assertEquals(0, RS[0][1]);
        assertNotEquals(0, RS[1][0]);
    }

    @Test
    public void s4_job12_continueBringsTheSavedGameBack() {
        int[] saved = {Game.money, Game.score, Game.damage, Game.motor, Game.turbo};
        waitFor(() -> !Game.doIntro);
        quitRace();
        // Quitting drops the level back to 0 but keeps the saved game, so Continue is offered.
        assertEquals(0, Game.level);
        assertTrue(Menu.canContinue);
        race(Menu.SELECT_CONTINUE);
        assertEquals(1, Game.level);
        // Track two is 104 cells long.
        assertEquals(104, Game.maxCells);
        assertEquals(saved[0], Game.money);
        assertEquals(saved[1], Game.score);
        assertEquals(saved[2], Game.damage);
        assertEquals(saved[3], Game.motor);
        assertEquals(saved[4], Game.turbo);
    }

    @Test
    public void s5_job07_damageFourteenIsGameOverAndClearsTheSavedGame() {
        serially(() -> {
            int cell = 8, road = 0;
            // Scans road by road from cell 8 for the first junk cell.
            while (Game.field[cell][road] != Game.OBJECT_JUNK) {
                if (++road == 4) {
                    road = 0;
                    cell++;
                }
            }
            ride(cell * 32 + 2, road);
            // One below MAX_DAMAGE, so the junk crash is enough to end the game.
            Game.damage = Game.MAX_DAMAGE - 1;
        });
        waitFor(() -> Game.gameoverTime > 0);
        assertEquals(Game.MAX_DAMAGE, Game.damage);
        waitFor(() -> Screen.task == Screen.DO_MENU);
        // Game over clears the saved game's flag and the damage.
        assertEquals(0, LoadSave.getRecord()[1][0]);
        assertFalse(Menu.canContinue);
        assertEquals(0, Game.damage);
        tap(FIRE);
    }

    @Test
    public void s6_job08_finishingTrackTenEndsTheGameWithTheHiscoreEntry() {
        serially(() -> {
            // Level 9 is track ten; saving it and restarting the menu lets Continue load it.
            Game.level = LoadSave.LEVEL_NUM - 1;
            Game.score = 100000;
            LoadSave.saveLevel();
            Screen.startMenu();
        });
        race(Menu.SELECT_CONTINUE);
        assertEquals(168, Game.maxCells);
        finish(0);
        waitFor(() -> Screen.task == Screen.DO_MENU);
        assertEquals(Menu.STADY_ADD_HISCORE, Menu.stady);
        // 100000 beats every default score and lands at the last index, the top of the rising
        // table.
        assertEquals(LoadSave.hiscoreListLength - 1, Menu.position);
        assertEquals(0, Game.level);
        assertEquals(0, LoadSave.getRecord()[1][0]);
    }
}
