import static org.junit.Assert.fail;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

import org.junit.BeforeClass;
import org.microemu.app.Headless;

// Starts the MIDlet headless in this JVM, as its host does, and plays it through its keys.
abstract class GameTestBase {

    static final int UP = Canvas.KEY_NUM2, DOWN = Canvas.KEY_NUM8, LEFT = Canvas.KEY_NUM4,
            RIGHT = Canvas.KEY_NUM6, FIRE = Canvas.KEY_NUM5, ZERO = Canvas.KEY_NUM0;

    /**
     * Runs once per test class. The game's statics carry over from test to test, which is why the
     * classes fix their method order.
     */
    @BeforeClass
    public static void startMidlet() {
        launch();
        // FIRE leaves the splash.
        tap(FIRE);
        waitFor(() -> Screen.task == Screen.DO_MENU);
    }

    // the host starts Main; the game loads and shows its splash
    static void launch() {
        // Runs Main in this JVM, with the record store held in memory.
        Headless.main(new String[] {"--appclassloader", "system", "--rms", "memory", "Main"});
        waitFor(() -> Screen.task == Screen.DO_SPLASH && Screen.logo != null);
    }

    // waits for the condition, then for the end of the frame that made it true
    static void waitFor(BooleanSupplier condition) {
        poll(condition);
        // Once the MIDlet has ended there is no display to queue on.
        if (Main.instance != null) {
            serially(() -> { });
        }
    }

    static void poll(BooleanSupplier condition) {
        // Any wait fails the test after 60 seconds.
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for the game");
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    // runs between two frames, on the host's event thread, where key events run too
    static void serially(Runnable r) {
        AtomicBoolean done = new AtomicBoolean();
        AtomicReference<Throwable> error = new AtomicReference<>();
        // An exception in r is caught on the event thread and rethrown here, so it fails the test
        // instead of the game loop.
        Display.getDisplay(Main.instance).callSerially(() -> {
            try {
                r.run();
            } catch (Throwable t) {
                error.set(t);
            }
            done.set(true);
        });
        poll(done::get);
        if (error.get() != null) {
            throw new AssertionError(error.get());
        }
    }

    /**
     * The key stays down until release.
     */
    static void hold(int code) {
        serially(() -> Main.screen.keyPressed(code));
    }

    static void release(int code) {
        serially(() -> Main.screen.keyReleased(code));
    }

    // a key held until the game shows the condition
    static void holdUntil(int code, BooleanSupplier condition) {
        hold(code);
        waitFor(condition);
        release(code);
    }

    // a key pressed until a frame has read and reset it (splash, menu, garage, the quit box)
    static void tap(int code) {
        // Screen.key returns to 0 once a frame has read the key.
        holdUntil(code, () -> Screen.key == 0);
    }

    static int menuItem() {
        // The first visible item plus the place within the window.
        return Menu.globalPos + Menu.localPos;
    }

    static void select(int item) {
        while (menuItem() < item) {
            tap(DOWN);
        }
        while (menuItem() > item) {
            tap(UP);
        }
        tap(FIRE);
    }

    // a race of the given menu item, past its intro
    static void race(int item) {
        select(item);
        waitFor(() -> Screen.task == Screen.DO_GAME && Screen.isGame && !Game.doIntro);
    }

    // 0, yes, fire: back to the menu
    static void quitRace() {
        // 0 opens the quit box and LEFT moves to yes.
        tap(ZERO);
        tap(LEFT);
        tap(FIRE);
        waitFor(() -> Screen.task == Screen.DO_MENU);
    }

    // the player rides on, on the given road, from the given pixel of the track
    static void ride(int globalX, int road) {
        // Game.x is kept at 50 times the pixel.
        Game.x = globalX * 50;
        Game.globalX = globalX;
        Game.y = Game.Y_ROAD[road];
        // Index 7 is the player, and 0 to 6 are the other riders.
        Game.motoRoad[7] = road;
        Game.status = Game.STATUS_FORWARD;
        // Cleared so a jump, a crash or pending jump money does not carry over.
        Game.busy = false;
        Game.doJumping = false;
        Game.wasCrash = false;
        Game.jumpMoney = 0;
    }
}
