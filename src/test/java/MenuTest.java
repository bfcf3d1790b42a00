/*
 * Walks the main menu from the splash screen, in name order on one MIDlet: loading, moving through
 * the items, help and about, the sound setting and the hiscore table. This class's own startMidlet
 * hides the one in GameTestBase, so JUnit runs only launch and the splash is still showing for s1.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest extends GameTestBase {

    @BeforeClass
    public static void startMidlet() {
        launch();
    }

    @Test
    public void s1_job01_loadsShowsTheSplashAndFireOpensTheMenu() {
        // The splash shows only after all ten tracks have been read.
        assertEquals(0, LoadSave.loading);
        for (int level = 0; level < LoadSave.LEVEL_NUM; level++) {
            assertNotNull(LoadSave.maps[level]);
        }
        assertNotNull(Screen.text);
        tap(FIRE);
        waitFor(() -> Screen.task == Screen.DO_MENU);
        assertEquals(Menu.STADY_MENU, Menu.stady);
    }

    @Test
    public void s2_job02_sevenItemsThreeAtATimeContinueGreyed() {
        assertFalse(Menu.canContinue);
        assertEquals(Menu.SELECT_NEWGAME, menuItem());
        tap(UP);
        assertEquals(Menu.SELECT_NEWGAME, menuItem());
        for (int i = 0; i < 6; i++) {
            tap(DOWN);
        }
        assertEquals(Menu.SELECT_EXIT, menuItem());
        // Seven items are shown three at a time: globalPos is the first one shown and localPos the
        // row, so exit, item 6, is 4 + 2.
        assertEquals(4, Menu.globalPos);
        assertEquals(2, Menu.localPos);
        select(Menu.SELECT_HISCORE);
        assertEquals(Menu.STADY_HISCORE, Menu.stady);
        tap(FIRE);
        assertEquals(Menu.STADY_MENU, Menu.stady);
    }

    @Test
    public void s3_job14_helpScrollsAboutShowsFireOrZeroGoesBack() {
        select(Menu.SELECT_HELP);
        assertEquals(Menu.STADY_HELP, Menu.stady);
        assertTrue(Menu.maxHelpY > 0);
        tap(DOWN);
        // DOWN scrolls the help by one; UP stops at 0.
        assertEquals(1, Menu.deltaY);
        tap(UP);
        tap(UP);
        assertEquals(0, Menu.deltaY);
        tap(FIRE);
        assertEquals(Menu.STADY_MENU, Menu.stady);
        select(Menu.SELECT_ABOUT);
        assertEquals(Menu.STADY_ABOUT, Menu.stady);
        assertTrue(Menu.TEXT_ABOUT.length > 1);
        tap(ZERO);
        assertEquals(Menu.STADY_MENU, Menu.stady);
    }

    @Test
    public void s4_job15_soundIsSwitchedAndKeptInTheSettings() {
        assertFalse(SoundEffect.tone);
        assertTrue(Screen.sound);
        select(Menu.SELECT_SOUND);
        assertFalse(Screen.sound);
        // Settings byte 0 holds the sound switch.
        assertEquals(0, LoadSave.getRecord()[0][0]);
        // what a restart reads
        serially(() -> {
            // Forcing sound on and reloading the menu reads the setting back from the store, as a
            // restart does.
            Screen.sound = true;
            Menu.loadImages();
        });
        assertFalse(Screen.sound);
        select(Menu.SELECT_SOUND);
        assertTrue(Screen.sound);
        assertEquals(1, LoadSave.getRecord()[0][0]);
    }

    @Test
    public void s5_job13_aQualifyingScoreIsInsertedNamedAndKept() {
        serially(() -> {
            Game.score = 5500;
            Menu.addHiScore();
        });
        assertEquals(Menu.STADY_ADD_HISCORE, Menu.stady);
        // 5500 sits between 5000 and 6000, and the lowest score, 1000, drops out, so the scores
        // from 2000 move down and 5500 lands at index 4.
        assertEquals(4, Menu.position);
        // UP turns the first letter from A to B, and DOWN wraps the second from A to Z.
        holdUntil(UP, () -> Menu.name[0] == 'B');
        tap(RIGHT);
        holdUntil(DOWN, () -> Menu.name[1] == 'Z');
        // FIRE moves on to the next letter; on the third letter it ends the entry.
        tap(FIRE);
        assertEquals(2, Menu.curLetter);
        tap(FIRE);
        assertEquals(Menu.STADY_HISCORE, Menu.stady);
        tap(FIRE);
        assertEquals(Menu.STADY_MENU, Menu.stady);
        // read back from the record, as the next start does
        Menu.getHiscore();
        assertArrayEquals(new int[] {2000, 3000, 4000, 5000, 5500, 6000, 7000, 8000, 9000, 10000}, Menu._scoreNum);
        assertEquals("BZA", Menu.scoreString[4]);
        // Scores are shown as six digits with leading zeros.
        assertEquals("005500", Menu.scoreNum[4]);
    }

    @Test
    public void s6_aScoreBelowTheTableGoesStraightToTheTable() {
        serially(() -> {
            // 1999 is below the lowest entry, 2000, so the table opens unchanged.
            Game.score = 1999;
            Menu.addHiScore();
        });
        assertEquals(Menu.STADY_HISCORE, Menu.stady);
        assertEquals(2000, Menu._scoreNum[0]);
        tap(FIRE);
    }
}
