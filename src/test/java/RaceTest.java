/*
 * Plays races in name order on one MIDlet: the tips of the first race, the start and the rider
 * colours, the controls, pausing and quitting, then the collision rules checked directly. Those
 * later tests pause the race and call the collision methods inside serially, between frames, so
 * nothing else moves the riders while values are set and read.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RaceTest extends GameTestBase {

    @Test
    public void s1_job05_tipsBeforeTheLightsAndAlongTrackOneThenNotAgain() {
        // Tips show only on the first race after the settings ask for them.
        assertTrue(Game.firstRun);
        select(Menu.SELECT_NEWGAME);
        waitFor(() -> Screen.task == Screen.DO_GAME && Game.introStady == Game.STADY_SVETOFOR);
        // Four tips have been shown by the lights, and the fifth once the intro ends.
        waitFor(() -> Game.currentTip == 4);
        assertTrue(Game.showTips);
        assertEquals(0, Game.timeVar2);
        waitFor(() -> !Game.doIntro);
        assertEquals(5, Game.currentTip);
        // Riding from cell 10 of track one brings up the next tip.
        serially(() -> ride(10 * 32, 1));
        waitFor(() -> Game.currentTip == 6);
        quitRace();
        assertFalse(Game.firstRun);
        // Bit 0 of settings byte 1 is cleared, so the tips are not shown again.
        assertEquals(0, LoadSave.getRecord()[0][1] & 1);
        assertFalse(Game.showTips);
    }

    @Test
    public void s2_job03_newGameResetsThenEightRidersRollToTheLightsAndRace() {
        serially(() -> {
            // Non-zero values, so the reset done by New game can be seen.
            Game.money = Game.score = 700;
            Game.damage = Game.motor = Game.turbo = 1;
        });
        select(Menu.SELECT_NEWGAME);
        waitFor(() -> Screen.task == Screen.DO_GAME);
        assertArrayEquals(new int[5], new int[] {Game.money, Game.score, Game.damage, Game.motor, Game.turbo});
        assertEquals(0, Game.level);
        waitFor(() -> Game.introStady == Game.STADY_SVETOFOR);
        // Positions at the lights, to see every rider move 64 pixels on.
        int[] start = Game.roboX.clone();
        waitFor(() -> !Game.doIntro);
        assertEquals(12, Game.tempFrame);
        assertEquals(0, Game.currentTip);

        Set<Integer> colours = new HashSet<>();
        for (Image rider : Game.imgPlayers) {
            int[] rgb = new int[1];
            rider.getRGB(rgb, 0, 1, 0, 0, 1, 1);
            colours.add(rgb[0]);
        }
        // Each rider image has a different colour at its first pixel.
        assertEquals(8, colours.size());
        waitFor(() -> {
            for (int i = 0; i < 7; i++) {
                if (Game.roboX[i] < start[i] + 64) {
                    return false;
                }
            }
            return true;
        });
    }

    @Test
    public void s3_job04_gasBrakeLaneTurboAndJumpMoney() {
        serially(() -> {
            // On road 1 from the start, then turning left.
            ride(0, 1);
            Game.playertoLeft();
        });
        assertEquals(Game.STATUS_LEFT, Game.status);
        // Gas is held until money comes in.
        holdUntil(RIGHT, () -> Game.money > 0);
        // Brakes to a standstill.
        holdUntil(LEFT, () -> Game.playerVelocity == 0 && !Game.busy);
        hold(RIGHT);
        waitFor(() -> Game.playerVelocity > 0);
        int y = Game.y;
        // Changes road while moving: UP unless the player is already on road 0.
        holdUntil(Game.motoRoad[7] > 0 ? UP : DOWN, () -> Game.y != y);
        release(RIGHT);
        // FIRE is the turbo: it heats the motor and sets accelerated.
        holdUntil(FIRE, () -> Game.motorHeating > 0 && Game.accelerated);
    }

    @Test
    public void s4_job10_hostPauseOrHidingShowsThePauseBoxFireResumes() {
        // A pause from the host and the canvas being hidden both open the pause box, and FIRE
        // closes it.
        serially(Main.instance::pauseApp);
        assertTrue(Game.showPause);
        holdUntil(FIRE, () -> !Game.showPause);
        serially(Main.screen::hideNotify);
        assertTrue(Game.showPause);
        holdUntil(FIRE, () -> !Game.showPause);
    }

    @Test
    public void s5_job09_zeroAsksNoGoesOnYesLosesTheMoney() {
        tap(ZERO);
        assertTrue(Game.quitConfirm);
        // The quit box opens on no, and FIRE there goes back to the race.
        assertEquals(1, Game.quitMenu);
        tap(FIRE);
        assertFalse(Game.quitConfirm);
        assertEquals(Screen.DO_GAME, Screen.task);
        assertTrue(Game.money > 0);
        // Yes loses the race's money and score.
        quitRace();
        assertEquals(0, Game.money);
        assertEquals(0, Game.score);
    }

    // the rules of a race, checked between two frames of a paused race
    static void pausedRace() {
        // Pausing stops the frames from moving anyone, and marking all seven riders crashed keeps
        // them out of the checks until a test clears one.
        race(Menu.SELECT_NEWGAME);
        serially(() -> {
            Main.instance.pauseApp();
            for (int i = 0; i < 7; i++) {
                Game.roboWasCrash[i] = true;
            }
        });
    }

    @Test
    public void s6_junkCrashesWithDamageUnlessInTheAir() {
        pausedRace();
        serially(() -> {
            // Cell 26 of road 0 on track one holds junk; the player is two pixels into it.
            ride(26 * 32 + 2, 0);
            // While jumping, the junk does nothing.
            Game.doJumping = true;
            Game.checkCollisionWall();
        });
        assertEquals(0, Game.damage);
        assertEquals(Game.STATUS_FORWARD, Game.status);
        serially(() -> {
            ride(26 * 32 + 2, 0);
            Game.checkCollisionWall();
        });
        assertEquals(Game.DAMAGE_CRASH_JUNK, Game.damage);
        assertEquals(Game.STATUS_CRASH, Game.status);
    }

    @Test
    public void s7_dirtSlowsDownToAFloor() {
        Graphics g = Image.createImage(130, 130).getGraphics();
        serially(() -> ride(15 * 32, 0));
        // Cell 15 has dirt: 500 drops by 30 to 470, and 60 would fall below the floor
        // MIN_SWAP_VELOCITY.
        assertEquals(470, Game.penetrateSwamp(g, Game.globalX, Game.y, 500));
        assertEquals(Game.MIN_SWAP_VELOCITY, Game.penetrateSwamp(g, Game.globalX, Game.y, 60));
        // Cell 12 has no dirt, and a jump passes over dirt.
        assertEquals(500, Game.penetrateSwamp(g, 12 * 32, Game.y, 500));
        Game.doJumping = true;
        assertEquals(500, Game.penetrateSwamp(g, Game.globalX, Game.y, 500));
    }

    /**
     * Puts rider 0 on the player's road, dx pixels ahead, both moving forward, then runs one
     * collision check.
     */
    static void riderAt(int dx) {
        ride(50 * 32, 1);
        Game.damage = 0;
        Game.money = 0;
        Game.roboWasCrash[0] = false;
        Game.roboBusy[0] = false;
        Game.robodoJumping[0] = false;
        Game.roboStatus[0] = Game.STATUS_FORWARD;
        Game.roboX[0] = Game.globalX + dx;
        Game.roboY[0] = Game.y;
        Game.checkCollisionWall();
    }

    @Test
    public void s8_aRiderBehindFallsOneAheadOrBesideMakesThePlayerFall() {
        // 15 behind: the rider falls and the player earns MONEY_CRASH. 15 ahead: the player falls
        // with DAMAGE_CRASH_ROBO. 5 apart: both fall.
        serially(() -> riderAt(-15));
        assertEquals(Game.STATUS_CRASH, Game.roboStatus[0]);
        assertEquals(Game.MONEY_CRASH, Game.money);
        assertEquals(Game.STATUS_FORWARD, Game.status);
        serially(() -> riderAt(15));
        assertEquals(Game.STATUS_FORWARD, Game.roboStatus[0]);
        assertEquals(Game.DAMAGE_CRASH_ROBO, Game.damage);
        assertEquals(Game.STATUS_CRASH, Game.status);
        serially(() -> riderAt(5));
        assertEquals(Game.STATUS_CRASH, Game.roboStatus[0]);
        assertEquals(Game.DAMAGE_CRASH_ROBO, Game.damage);
        assertEquals(Game.STATUS_CRASH, Game.status);
    }

    @Test
    public void s8b_twoRidersFallTogetherAndTheSteeringOneIsPushedBack() {
        serially(() -> {
            // The player steers left on road 0 while rider 0 steers left into rider 1, 5 pixels
            // ahead of it on road 2.
            ride(50 * 32, 0);
            Game.status = Game.STATUS_LEFT;
            for (int i = 0; i < 2; i++) {
                Game.roboWasCrash[i] = false;
                Game.roboBusy[i] = false;
                Game.robodoJumping[i] = false;
                Game.roboX[i] = 60 * 32 + i * 5;
                Game.roboY[i] = Game.Y_ROAD[2];
            }
            Game.roboStatus[0] = Game.STATUS_LEFT;
            Game.roboCheckCollisionWall(0);
        });
        assertEquals(Game.Y_ROAD[0], Game.y);
        // The player keeps road 0, rider 0 is pushed back a third of QUADRANT_LENGTH, and both
        // riders fall.
        assertEquals(Game.Y_ROAD[2] + Game.QUADRANT_LENGTH / 3, Game.roboY[0]);
        assertEquals(Game.STATUS_CRASH, Game.roboStatus[0]);
        assertEquals(Game.STATUS_CRASH, Game.roboStatus[1]);
    }

    @Test
    public void s9_anOverheatedEngineCrashesWithDoubleDamage() {
        serially(() -> {
            ride(50 * 32, 1);
            Game.damage = 0;
            // One below MAX_MOTOR_HEATING, a frame passes without a crash; at the maximum the
            // engine crashes, damage becomes DAMAGE_CRASH_HEAT and the heating resets.
            Game.motorHeating = Game.MAX_MOTOR_HEATING - 1;
        });
        waitFor(() -> Game.timeVar > 0);
        assertEquals(Game.STATUS_FORWARD, Game.status);
        serially(() -> Game.motorHeating = Game.MAX_MOTOR_HEATING);
        waitFor(() -> Game.status == Game.STATUS_CRASH);
        assertEquals(Game.DAMAGE_CRASH_HEAT, Game.damage);
        assertEquals(0, Game.motorHeating);
    }
}
