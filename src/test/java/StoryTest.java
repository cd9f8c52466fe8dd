import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Hashtable;
import java.util.function.IntPredicate;


import org.junit.After;
import org.junit.Test;

/**
 * Jobs 15 (story and tutorial, DemoPlayer) and 16 (missions, MissionTracker), run through
 * MyMIDlet in MicroEmulator from the main menu with phone keys.
 */
public class StoryTest {
    private static final int KEY_7 = 55, KEY_9 = 57;
    /** The dialog text (pink, 0xff91dd, smoothed) and the mission line (cyan). */
    private static final IntPredicate DIALOG_TEXT = c -> (c >> 16 & 255) >= 0x90 && (c & 255) >= 0x60
            && (c >> 8 & 255) < (c >> 16 & 255) - 0x20;
    private static final IntPredicate MISSION_TEXT = c -> (c & 0xffffff) == 0x00ffff;
    /** The main menu's bottom tiles. */
    private static final int MENU_GROUND = 0xff2f4f2f;

    private Emu e;

    /** Stops the game before the next start. */
    @After
    public void stop() throws Exception {
        if (e != null) {
            e.stop();
        }
    }

    @Test(timeout = 90000)
    public void prologueThenTutorialWaitsForKeysAndUnlocksLevel1() throws Exception {
        e = Emu.start();
        e.key(Emu.FIRE);
        e.waitFor("level select", () -> e.i("pageState") == 12);
        Thread.sleep(300);
        int highlight = Emu.screen().getRGB(120, 110); // the bar of the selected level 0
        e.key(Emu.FIRE);
        e.waitFor("the prologue's first dialog", () -> e.i("gameState") == 4 && e.i("sceneState") == 7
                && demoId() == 0 && running());
        e.waitFor("the dialog drawn", () -> drawn(DIALOG_TEXT, 280, 320) > 0);
        // The prologue plays for half a minute; skip to its last row while the dialog holds it.
        e.set("DemoPlayer", "stepIndex", 28);
        pressThroughDialog();
        e.waitFor("the tutorial", () -> demoId() == 1 && running());
        e.waitFor("the tutorial's first dialog", () -> e.i("sceneState") == 7);
        e.set("DemoPlayer", "stepIndex", 11);
        pressThroughDialog();

        // The prompts for 5, 7 and 9; the rows between them are skipped while a prompt waits.
        waitsFor(5, KEY_7, Emu.FIRE, 43);
        waitsFor(7, KEY_9, KEY_7, 47);
        waitsFor(9, Emu.FIRE, KEY_9, -1);
        e.waitFor("the tutorial's last dialog", () -> e.i("sceneState") == 7);
        e.set("DemoPlayer", "stepIndex", 54);
        pressThroughDialog();
        e.waitFor("level select", () -> e.i("gameState") == 3 && e.i("pageState") == 12);
        e.waitFor("level 1 drawn selected", () -> Emu.screen().getRGB(120, 140) == highlight);
        int[] unlocked = (int[]) e.get("GameCanvas", "levelUnlocked");
        assertEquals(1, unlocked[1]);
        assertEquals(0, unlocked[0]);
        assertEquals(1, e.i("selectedLevel"));
        assertTrue(!running());
        // Right soft goes back to the main menu, whose images the level's loading had dropped.
        e.key(Emu.SOFT_RIGHT);
        e.waitFor("the main menu drawn", () -> e.i("pageState") == 0 && Emu.screen().getRGB(120, 310) == MENU_GROUND);
    }

    @Test(timeout = 90000)
    public void missionAndBossScenesPlayTheirDialogs() throws Exception {
        e = Emu.start();
        startLevel(2);
        e.waitFor("the mission's dialog", () -> e.i("gameState") == 4 && e.i("sceneState") == 7
                && demoId() == 2);
        e.waitFor("the dialog drawn", () -> drawn(DIALOG_TEXT, 280, 320) > 0);
        pressThroughDialog();
        e.waitFor("play", () -> !running() && e.i("sceneState") == 0);

        // Take the exit to the boss scene (sub-stage 2) and put the player near the boss.
        Object exit = ((Object[]) e.get("GameCanvas", "widgets"))[0];
        Emu.set(exit, "mode", 2);
        Emu.set(exit, "hidden", true);
        e.waitFor("the boss scene loading", () -> e.i("subStage") == 2 && e.i("gameState") == 7);
        e.waitFor("the boss scene", () -> e.i("gameState") == 4);
        e.set("GameCanvas", "cameraX", 340);
        Emu.set(e.get("GameCanvas", "player"), "cursorX", 450);
        e.waitFor("the boss's dialog", () -> e.i("sceneState") == 7 && demoId() == 3);
        e.waitFor("the dialog drawn", () -> drawn(DIALOG_TEXT, 280, 320) > 0);
        pressThroughDialog();
        e.waitFor("the fight", () -> !running() && e.i("sceneState") == 0);
    }

    @Test(timeout = 90000)
    public void missionStartsCountsKillsShowsProgressCompletesAndIsSaved() throws Exception {
        e = Emu.start();
        startLevel(2);
        e.waitFor("play", () -> e.i("gameState") == 4);
        Object tracker = e.get("GameCanvas", "missionTracker");
        int[] states = (int[]) Emu.get(tracker, "missionStates");
        assertEquals(1, states[2]);
        assertEquals(10, num(e.get("MissionTracker", "lastValue")));
        e.waitFor("the mission's dialog", () -> e.i("sceneState") == 7);
        pressThroughDialog();
        e.waitFor("play", () -> !running() && e.i("sceneState") == 0);
        e.waitFor("the mission line drawn", () -> drawn(MISSION_TEXT, 78, 100) > 0);
        int shown = drawn(MISSION_TEXT, 78, 100); // "Bodhi Tree Seed:0/10"

        killOne(4);
        e.waitFor("the kill counted", () -> num(e.get("MissionTracker", "progressValue")) >= 1);
        e.waitFor("the count shown", () -> drawn(MISSION_TEXT, 78, 100) != shown);
        assertEquals(1, states[2]);
        // Nine kills later: the next one of the mission's kind completes it.
        ((int[]) ((Hashtable<?, ?>) Emu.get(tracker, "activeMissions")).get("2"))[0] = 9;
        killOne(4);
        e.waitFor("the mission completed", () -> states[2] == 2);
        assertEquals(1, num(Emu.get(tracker, "completedCount")));
        assertEquals(11, demoId());

        DataInputStream in = new DataInputStream(new ByteArrayInputStream(Emu.record("task")));
        in.readInt();
        for (int n = in.readInt(); n > 0; n--) {
            in.readUTF();
            in.skipBytes(4 * in.readInt());
        }
        in.skipBytes(4 * 2);
        assertEquals("mission 2's stored state", 2, in.readInt());
        in.skipBytes(4 * 5);
        assertEquals("stored completed count", 1, in.readInt());

        // After the closing scene the foes are drawn (their animation advances in draw) again.
        e.waitFor("the closing scene's dialog", () -> e.i("sceneState") == 7);
        pressThroughDialog();
        e.waitFor("play", () -> !running() && e.i("sceneState") == 0);
        Object foe = findFoe(4);
        int frame = num(Emu.get(foe, "baseY"));
        e.waitFor("the foe drawn", () -> num(Emu.get(foe, "baseY")) != frame);
        killOne(4);
    }

    /** New game, then the given level from level select (unlocked through levelUnlocked). */
    private void startLevel(int level) throws Exception {
        e.key(Emu.FIRE);
        e.waitFor("level select", () -> e.i("pageState") == 12);
        ((int[]) e.get("GameCanvas", "levelUnlocked"))[level] = 1;
        for (int i = 0; i < level; i++) {
            e.key(Emu.DOWN);
        }
        e.waitFor("level " + level + " selected", () -> e.i("selectedLevel") == level);
        e.key(Emu.FIRE);
    }

    /**
     * The tutorial holds at a key prompt: a wrong key leaves it waiting, the right one goes on (to
     * row next, when next is not -1).
     */
    private void waitsFor(int icon, int wrongKey, int key, int next) throws Exception {
        e.waitFor("the key " + icon + " prompt", () -> e.i("demoKeyIcon") == icon);
        int step = num(e.get("DemoPlayer", "stepIndex"));
        Thread.sleep(300);
        e.key(wrongKey);
        assertEquals(step, num(e.get("DemoPlayer", "stepIndex")));
        assertEquals(icon, e.i("demoKeyIcon"));
        if (next >= 0) {
            e.set("DemoPlayer", "stepIndex", step = next - 1);
        }
        int before = step;
        e.key(key);
        e.waitFor("the tutorial going on after key " + icon,
                () -> num(e.get("DemoPlayer", "stepIndex")) > before && e.i("demoKeyIcon") != icon);
    }

    private void pressThroughDialog() throws Exception {
        for (int i = 0; i < 200 && e.i("sceneState") == 7; i++) {
            e.key(Emu.FIRE);
        }
        assertTrue("dialog closed", e.i("sceneState") != 7);
    }

    /** Walks up to an enemy of the kind and attacks it until its hp is gone. */
    private void killOne(int kind) throws Exception {
        Object player = e.get("GameCanvas", "player");
        Object target = null;
        for (int t = 0; t < 300; t++) {
            if (target != null && num(Emu.get(target, "hp")) <= 0) {
                return;
            }
            if (target == null || num(Emu.get(target, "baseX")) == -1) {
                target = findFoe(kind);
            }
            int dx = num(Emu.get(target, "cursorX")) - num(Emu.get(player, "cursorX"));
            int dz = num(Emu.get(target, "speed")) - num(Emu.get(player, "speed"));
            if (Math.abs(dz) > 6) {
                e.hold(dz > 0 ? Emu.DOWN : Emu.UP, 100);
            } else if (Math.abs(dx) > 40 || (dx > 0) != (num(Emu.get(player, "direction")) == 1)) {
                e.hold(dx > 0 ? Emu.RIGHT : Emu.LEFT, Math.abs(dx) > 40 ? 100 : 40);
            } else {
                e.key(Emu.FIRE);
            }
        }
        throw new AssertionError("no kind " + kind + " enemy killed");
    }

    /** Walks right until an enemy of the kind is in play. */
    private Object findFoe(int kind) throws Exception {
        for (int t = 0; t < 100; t++) {
            for (Object o : (Object[]) e.get("GameCanvas", "enemies")) {
                if (num(Emu.get(o, "baseX")) != -1 && num(Emu.get(o, "hp")) > 0 && num(Emu.get(o, "deltaY")) == kind) {
                    return o;
                }
            }
            e.hold(Emu.RIGHT, 100);
        }
        throw new AssertionError("no kind " + kind + " enemy came");
    }

    private boolean running() throws Exception {
        return (Boolean) e.get("DemoPlayer", "running");
    }

    private int demoId() throws Exception {
        return num(e.get("DemoPlayer", "demoId"));
    }

    private static int num(Object o) {
        return ((Number) o).intValue();
    }

    /** Pixels of the colour in rows y0..y1 of the screen. */
    private static int drawn(IntPredicate colour, int y0, int y1) throws Exception {
        BufferedImage screen = Emu.screen();
        int count = 0;
        for (int y = y0; y < y1; y++) {
            for (int x = 0; x < 240; x++) {
                if (colour.test(screen.getRGB(x, y))) {
                    count++;
                }
            }
        }
        return count;
    }
}
