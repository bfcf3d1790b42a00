/*
 * Checks the exit menu item: its confirm box opens on no, fire there goes back to the menu, and
 * choosing yes ends the MIDlet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ExitTest extends GameTestBase {

    @Test
    public void job16_exitAsksNoReturnsYesEndsTheMidlet() {
        select(Menu.SELECT_EXIT);
        assertEquals(Menu.STADY_EXIT, Menu.stady);
        assertEquals(1, Menu.quitMenu);
        tap(FIRE);
        assertEquals(Menu.STADY_MENU, Menu.stady);
        assertFalse(Screen.quit);
        select(Menu.SELECT_EXIT);
        // UP moves the choice from no (1) to yes (0).
        tap(UP);
        assertEquals(0, Menu.quitMenu);
        hold(FIRE);
        waitFor(() -> Main.instance == null);
        assertTrue(Screen.quit);
    }
}
