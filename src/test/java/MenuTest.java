/*
 * Drives MyMIDlet through MicroEmulator with Emu and checks the menu flow by reading the game's
 * static fields and sampling pixels of the headless screen. Each test starts its own run with
 * Emu.start and ends it in a finally block with stop, so a failed assertion still ends the game
 * loop and waits for the MIDlet to be destroyed before the next test starts one. Keys go in as
 * phone key codes through the display access. Progress is awaited by polling state fields with
 * waitFor; fixed sleeps are used only where a test checks that something has not changed or needs
 * a repaint.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Start, main menu, help and about, exit, the pause menu, hiding and the high-score names. */
public class MenuTest {

    /**
     * Samples one pixel of the last painted frame with alpha masked off, so it compares against
     * plain colour constants; -1 means nothing has been painted yet, and no masked pixel can equal
     * it.
     */
    static int rgb(int x, int y) {
        BufferedImage s = Emu.screen();
        return s == null ? -1 : s.getRGB(x, y) & 0xFFFFFF;
    }

    /** A static field of a game class of the MIDlet, read through its own loader. */
    static Object field(MIDlet m, String cls, String name) throws Exception {
        // Looks only in the named class, not its superclasses as Emu's lookup does, and needs no
        // Emu instance, so the watcher thread can use it before Emu.start has returned.
        Field f = Class.forName(cls, false, m.getClass().getClassLoader()).getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    /** New game, level 2 made playable through the game's own fields, into play. */
    static void play(Emu e) throws Exception {
        // FIRE on menu entry 0 opens level select, and the unlock and mission arrays are patched
        // only once that page is showing.
        e.key(Emu.FIRE);
        e.waitFor("level select", () -> e.i("pageState") == 12);
        ((int[]) e.get("GameCanvas", "levelUnlocked"))[2] = 1;
        // Mission 2 counts as done, so the level starts without its story dialog.
        ((int[]) Emu.get(e.get("GameCanvas", "missionTracker"), "missionStates"))[2] = 2;
        // The cursor starts at level 0, so two DOWN presses reach level 2 before FIRE picks it;
        // the final assertion checks that stage 2 is what actually loaded.
        e.key(Emu.DOWN);
        e.key(Emu.DOWN);
        e.key(Emu.FIRE);
        e.waitFor("play", () -> e.i("gameState") == 4 && e.i("sceneState") == 0);
        assertEquals(2, e.i("stage"));
    }

    @Test
    public void startShowsLogoForTwoSecondsThenTheMenuLoadingBarThenTheMenu() throws Exception {
        // The bridge may still report the MIDlet of an earlier test, so the watcher skips that
        // instance and waits for a new one.
        MIDlet before = MIDletBridge.getCurrentMIDlet();
        long[] seen = new long[3]; // logo start time, first loading frame, loading bar drawn
        boolean[] logoDrawn = {false};
        // The watcher starts before Emu.start because that call blocks until the main menu is up,
        // and by then the logo and loading states are already over.
        Thread watch = new Thread(() -> {
            try {
                while (true) {
                    MIDlet m = MIDletBridge.getCurrentMIDlet();
                    // The class name is compared as a string because the game class comes from the
                    // MIDlet's own loader, so a class literal from the test's loader would not
                    // match.
                    if (m != null && m != before && m.getClass().getName().equals("MyMIDlet")) {
                        int state = ((Number) field(m, "GameCanvas", "gameState")).intValue();
                        if (state == 0) {
                            // Re-read on every poll of the logo state, so it holds the time at
                            // which that state last started.
                            seen[0] = (Long) field(m, "GameCanvas", "stateStartTime");
                            // The logo sits in the middle of the white screen.
                            logoDrawn[0] |= rgb(0, 0) == 0xFFFFFF && rgb(120, 160) != 0xFFFFFF && rgb(120, 160) != -1;
                        } else if (state == 7 && ((Number) field(m, "TaskRunner", "task")).intValue() == 3) {
                            // Only the first loading frame is timestamped: for example, a logo
                            // start of 1000 and a first loading frame at 3100 give 2100 ms, inside
                            // the window of 2000 to 3000.
                            if (seen[1] == 0) {
                                seen[1] = System.currentTimeMillis();
                            }
                            // The bar counts as drawn when the left pixel on its row is white
                            // while a pixel higher up is black.
                            if (rgb(0, 282) == 0xFFFFFF && rgb(0, 200) == 0) {
                                seen[2] = 1;
                            }
                        } else if (state == 3) {
                            // Reaching the menu state ends the thread normally, which is what join
                            // waits for.
                            return;
                        }
                    }
                    Thread.sleep(10);
                }
            } catch (Exception ex) {
                // An exception here ends only the watcher thread, so the test then fails through
                // its assertions on the unfilled arrays.
                throw new AssertionError(ex);
            }
        });
        watch.start();
        Emu e = Emu.start();
        try {
            // join gives up after 5 s without failing; a watcher that never saw the menu shows up
            // as failed assertions below.
            watch.join(5000);
            assertTrue("logo shown", logoDrawn[0]);
            long logo = seen[1] - seen[0];
            assertTrue("logo for 2 s, was " + logo, logo >= 2000 && logo < 3000);
            assertEquals("loading bar drawn", 1, seen[2]);
            assertEquals(0, e.i("menuIndex"));
            assertFalse((Boolean) e.get("TaskRunner", "busy"));
        } finally {
            e.stop();
        }
    }

    @Test
    public void menuKeysCycleTheFiveEntriesAndFireOrLeftSoftPicks() throws Exception {
        Emu e = Emu.start();
        try {
            e.key(Emu.LEFT);
            // Asserted without waiting, because key holds the press for 150 ms and then pauses 60
            // ms, so the loop has acted on it. LEFT from entry 0 wraps to 4.
            assertEquals(4, e.i("menuIndex"));
            e.key(Emu.RIGHT);
            assertEquals(0, e.i("menuIndex"));
            e.key(Emu.RIGHT);
            e.key(Emu.RIGHT);
            assertEquals(2, e.i("menuIndex"));
            // Entry 2 opens help; right soft leaves it with menuIndex still at 2, so one RIGHT
            // gives 3, and left soft then picks that entry just as FIRE does.
            e.key(Emu.FIRE);
            e.waitFor("help", () -> e.i("pageState") == 4);
            e.key(Emu.SOFT_RIGHT);
            e.key(Emu.RIGHT);
            assertEquals(3, e.i("menuIndex"));
            e.key(Emu.SOFT_LEFT);
            e.waitFor("about", () -> e.i("pageState") == 5);
        } finally {
            e.stop();
        }
    }

    @Test
    public void helpPagesWithTwoAndEightAboutShowsAndRightSoftReturns() throws Exception {
        Emu e = Emu.start();
        try {
            // helpPage is a field of the canvas instance, not a static, so it is read from the
            // canvas object held by MyMIDlet.
            Object canvas = e.get("MyMIDlet", "canvas");
            e.key(Emu.RIGHT);
            e.key(Emu.RIGHT);
            e.key(Emu.FIRE);
            e.waitFor("help", () -> e.i("pageState") == 4);
            assertEquals(2, e.i("helpPageCount"));
            // A fixed 180 by 180 region of the help text is kept as pixels, so the second page can
            // be compared without knowing its text.
            BufferedImage first = Emu.screen().getSubimage(35, 80, 180, 180);
            int[] page0 = first.getRGB(0, 0, 180, 180, null, 0, 180);
            e.key(Emu.DOWN);
            assertEquals(1, Emu.get(canvas, "helpPage"));
            e.key(Emu.DOWN);
            // With two pages, DOWN on page 1 leaves the index at 1: it is clamped, not wrapped.
            assertEquals("stops at the last page", 1, Emu.get(canvas, "helpPage"));
            // Gives the loop time to repaint page 1 before the screen is sampled.
            Thread.sleep(200);
            int[] page1 = Emu.screen().getSubimage(35, 80, 180, 180).getRGB(0, 0, 180, 180, null, 0, 180);
            assertFalse("the second page draws other lines", java.util.Arrays.equals(page0, page1));
            e.key(Emu.UP);
            e.key(Emu.UP);
            assertEquals(0, Emu.get(canvas, "helpPage"));
            e.key(Emu.SOFT_RIGHT);
            e.waitFor("menu", () -> e.i("pageState") == 0);
            e.key(Emu.RIGHT);
            e.key(Emu.FIRE);
            e.waitFor("about", () -> e.i("pageState") == 5);
            assertTrue(((String[]) e.get("GameCanvas", "aboutLines")).length > 0);
            e.key(Emu.SOFT_RIGHT);
            e.waitFor("menu", () -> e.i("pageState") == 0);
            // Leaving about keeps the cursor on its entry, 3.
            assertEquals(3, e.i("menuIndex"));
        } finally {
            e.stop();
        }
    }

    @Test
    public void exitEndsTheLoopAndDestroysTheMidlet() throws Exception {
        Emu e = Emu.start();
        try {
            // LEFT from entry 0 wraps to entry 4, the exit entry.
            e.key(Emu.LEFT);
            assertEquals(4, e.i("menuIndex"));
            // Only pressed: the MIDlet is gone before a release could reach it.
            MIDletBridge.getMIDletAccess(e.midlet).getDisplayAccess().keyPressed(Emu.FIRE);
            e.waitFor("destroyed", () -> MIDletBridge.getMIDletContext(e.midlet) == null);
            // The game class stays reachable through the destroyed MIDlet's loader, so running can
            // still be read after the exit.
            assertFalse((Boolean) e.get("GameCanvas", "running"));
        } finally {
            // The MIDlet is already gone, so stop's wait for its context to vanish returns at
            // once.
            e.stop();
        }
    }

    @Test
    public void pauseResumesShowsPagedHelpAndQuitSavesToTheMenu() throws Exception {
        Emu e = Emu.start();
        try {
            play(e);
            Object canvas = e.get("MyMIDlet", "canvas");
            // Left soft during play opens the pause menu (sceneState 2), and FIRE on its first
            // entry resumes.
            e.key(Emu.SOFT_LEFT);
            assertEquals(2, e.i("sceneState"));
            e.key(Emu.FIRE);
            assertEquals("resume", 0, e.i("sceneState"));
            e.key(Emu.SOFT_LEFT);
            // DOWN then FIRE picks the second pause entry, help, shown as subMode 8 with the same
            // two pages as the menu's help.
            e.key(Emu.DOWN);
            e.key(Emu.FIRE);
            assertEquals("help", 8, e.i("subMode"));
            assertEquals(2, e.i("helpPageCount"));
            e.key(Emu.DOWN);
            assertEquals(1, Emu.get(canvas, "helpPage"));
            e.key(Emu.UP);
            assertEquals(0, Emu.get(canvas, "helpPage"));
            e.key(Emu.SOFT_RIGHT);
            assertEquals(0, e.i("subMode"));
            e.key(Emu.UP);
            // UP from the first entry wraps to index 2, so the pause menu has three entries, and
            // quit is the last.
            assertEquals("up wraps to quit", 2, Emu.get(canvas, "pauseCursor"));
            e.key(Emu.FIRE);
            e.waitFor("menu", () -> e.i("gameState") == 3 && e.i("pageState") == 0);
            // Quitting saves to record store ZD, whose first record starts with the stage as an
            // int read back through DataInputStream.
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(Emu.record("ZD")));
            assertEquals("saved stage", 2, in.readInt());
        } finally {
            e.stop();
        }
    }

    @Test
    public void hiddenShowsThePauseNoticeAndAnyKeyResumes() throws Exception {
        Emu e = Emu.start();
        try {
            play(e);
            Display display = Display.getDisplay(e.midlet);
            Displayable canvas = display.getCurrent();
            // Showing another Displayable hides the game canvas, which moves the game to gameState
            // 6 with sceneState 5.
            display.setCurrent(new Form("other"));
            e.waitFor("hidden", () -> e.i("gameState") == 6);
            assertEquals(5, e.i("sceneState"));
            // The canvas is shown again so the notice can be painted; the game stays hidden until
            // a key is pressed.
            display.setCurrent(canvas);
            // Black screen with the yellow notice across its middle.
            e.waitFor("notice", () -> {
                BufferedImage s = Emu.screen();
                for (int x = 0; x < 240; x++) {
                    for (int y = 150; y < 180; y++) {
                        // The notice colour is searched for in a 30-pixel band at mid-height; once
                        // it is found, two corner pixels must also be black.
                        if ((s.getRGB(x, y) & 0xFFFFFF) == 0xFFFC00) {
                            return (s.getRGB(5, 5) & 0xFFFFFF) == 0 && (s.getRGB(235, 315) & 0xFFFFFF) == 0;
                        }
                    }
                }
                return false;
            });
            // A check that nothing changes: after 300 ms without a key the state must still be
            // hidden.
            Thread.sleep(300);
            assertEquals("waits for a key", 6, e.i("gameState"));
            // 48 is the phone's 0 key, which the game uses for nothing else here, showing that any
            // key resumes.
            e.key(48);
            e.waitFor("play again", () -> e.i("gameState") == 4 && e.i("sceneState") == 0);
        } finally {
            e.stop();
        }
    }

    @Test
    public void highScoreNamesSavedEarlierAreLoadedAtStart() throws Exception {
        Emu e = Emu.start();
        try {
            // The arrays are written straight into the game's statics, then SaveData.saveNames
            // must report true for writing them.
            e.set("GameCanvas", "highScoreNames", new String[] {"AAA", "BBB"});
            e.set("GameCanvas", "highScores", new int[] {900, 1, 500, 0, 0, 2, 0, 3, 0, 4});
            e.set("GameCanvas", "scoreCount", 2);
            assertEquals(true, e.call("SaveData", "saveNames"));
            // restart keeps the emulator and its in-memory record stores, so what the new run
            // loads at start comes from this save; e is reassigned so the finally stops the new
            // run.
            e = e.restart();
            assertArrayEquals(new String[] {"AAA", "BBB"}, (String[]) e.get("GameCanvas", "highScoreNames"));
            assertArrayEquals(new int[] {900, 1, 500, 0, 0, 2, 0, 3, 0, 4}, (int[]) e.get("GameCanvas", "highScores"));
            assertEquals(2, e.i("scoreCount"));
            // their page goes back to the menu with right soft
            Emu r = e;
            // Opens the high-score page directly; call passes 8 as an Integer, narrowed to a byte
            // only if that parameter is a byte.
            r.call("GameCanvas", "setPageState", 8);
            r.key(Emu.SOFT_RIGHT);
            r.waitFor("menu", () -> r.i("pageState") == 0);
        } finally {
            e.stop();
        }
    }
}
