import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Method;
import java.util.Hashtable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.junit.After;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/**
 * Progress through the game: Continue, exits, stage clear, the name form and the ending, and the
 * record stores that carry them.
 */
public class ProgressTest {
    private Emu e;

    @After
    public void tearDown() throws Exception {
        if (e != null) {
            e.stop();
        }
    }

    // ---- helpers ----

    private DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(e.midlet).getDisplayAccess();
    }

    private boolean demo() throws Exception {
        return (Boolean) e.get("DemoPlayer", "running");
    }

    /** Presses 5 through dialogs and cutscenes until play runs on its own. */
    private void skipDialogs() throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while ((demo() || e.i("sceneState") == 7) && System.currentTimeMillis() < end) {
            e.key(Emu.FIRE);
        }
    }

    /** Moves the main menu cursor with 6 to the given entry and picks it with 5. */
    private void menu(int entry) throws Exception {
        for (int k = 0; k < 10 && e.i("menuIndex") != entry; k++) {
            e.key(Emu.RIGHT);
        }
        assertEquals(entry, e.i("menuIndex"));
        e.key(Emu.FIRE);
    }

    private int[] missionStates() throws Exception {
        return (int[]) Emu.get(e.get("GameCanvas", "missionTracker"), "missionStates");
    }

    /**
     * New game, then the given level from level select (levels 1..4 sit behind a payment in new
     * games, so the selection is set through the game's field), into play. With skipIntro the
     * level's mission counts as done, so its opening dialog does not play.
     */
    private void playLevel(int level, boolean skipIntro) throws Exception {
        menu(0);
        e.waitFor("level select", () -> e.i("pageState") == 12);
        e.set("GameCanvas", "selectedLevel", level);
        if (skipIntro) {
            missionStates()[2 * level - 2] = 2;
        }
        for (int k = 0; k < 10 && e.i("gameState") == 3; k++) {
            e.key(Emu.FIRE);
        }
        e.waitFor("play", () -> e.i("gameState") == 4 && e.i("stage") == level);
        if (!skipIntro) {
            e.waitFor("intro", this::demo);
            skipDialogs();
        }
    }

    /** Reloads the scene at the given sub-stage, as walking through an exit does. */
    private void loadSubStage(int subStage) throws Exception {
        e.set("GameCanvas", "subStage", subStage);
        e.call("GameCanvas", "setGameState", 4);
        assertEquals(7, e.i("gameState"));
        e.waitFor("scene", () -> e.i("gameState") == 4);
        assertEquals(subStage, e.get("HudRenderer", "stageIndex"));
    }

    /** A game method as a handle (repeated Method.invoke fails under the MIDlet class loader). */
    private static MethodHandle method(Object o, String name, Class<?>... params) throws Exception {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Method m = c.getDeclaredMethod(name, params);
                m.setAccessible(true);
                return MethodHandles.lookup().unreflect(m);
            } catch (NoSuchMethodException ignored) {
                // look in the superclass
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** Every enemy on the field enters its death action, as its last hit would send it. */
    private int killEnemies() throws Throwable {
        int killed = 0;
        for (Object enemy : (Object[]) e.get("GameCanvas", "enemies")) {
            if (((Number) Emu.get(enemy, "state")).intValue() != 2 && ((Number) Emu.get(enemy, "baseX")).intValue() != -1) {
                method(enemy, "setAction", int.class).invoke(enemy, 2);
                killed++;
            }
        }
        return killed;
    }

    /** Moves the player to x on its ground line, the camera with it. */
    private void moveTo(int x) throws Throwable {
        Object p = player();
        method(p, "setLocation", int.class, int.class, int.class).invoke(p, x, 0, Emu.get(p, "speed"));
        e.set("GameCanvas", "cameraX", Math.min(x - 120, ((Number) e.get("HudRenderer", "mapLimit")).intValue() - 240));
    }

    private Object player() throws Exception {
        return e.get("GameCanvas", "player");
    }

    private static boolean hasStore(String store) throws Exception {
        try {
            RecordStore.openRecordStore(store, false).closeRecordStore();
            return true;
        } catch (RecordStoreNotFoundException ex) {
            return false;
        }
    }

    /** The name form the canvas put on screen, filled in as a user types. */
    private Form nameForm(String name) throws Exception {
        e.waitFor("name form", () -> display().getCurrent() instanceof Form);
        Form form = (Form) display().getCurrent();
        ((TextField) form.get(0)).setString(name);
        return form;
    }

    private void command(String which, Displayable form) throws Exception {
        display().commandAction((Command) e.get("GameCanvas", which), form);
    }

    /** cgw: ten ints of (score, name index) pairs, the count, then the names. */
    private static Object[] readScores() throws Exception {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(Emu.record("cgw")));
        int[] pairs = new int[10];
        for (int i = 0; i < pairs.length; i++) {
            pairs[i] = in.readInt();
        }
        in.readInt();
        String[] names = new String[in.readInt()];
        for (int i = 0; i < names.length; i++) {
            names[i] = in.readUTF();
        }
        return new Object[] {pairs, names};
    }

    /** The score stored with the given name in cgw, or -1. */
    private static int scoreOf(String name) throws Exception {
        Object[] s = readScores();
        int[] pairs = (int[]) s[0];
        String[] names = (String[]) s[1];
        for (int i = 0; i < 5; i++) {
            int index = pairs[2 * i + 1];
            if (index < names.length && names[index].equals(name)) {
                return pairs[2 * i];
            }
        }
        return -1;
    }

    // ---- jobs ----

    /** Job 4: Continue with no save stays on the menu; with one it plays the saved stage. */
    @Test(timeout = 90000)
    public void continueResumesTheSavedStage() throws Throwable {
        e = Emu.start();
        menu(1);
        Thread.sleep(400);
        assertEquals(3, e.i("gameState"));
        assertEquals(0, e.i("pageState"));

        playLevel(3, true);
        method(player(), "setHp", int.class).invoke(player(), 61);
        // A press while the scene is still settling can be lost: press until the pause opens.
        for (int k = 0; k < 10 && e.i("sceneState") != 2; k++) {
            e.key(Emu.SOFT_LEFT);
        }
        e.key(Emu.DOWN);
        e.key(Emu.DOWN);
        e.key(Emu.FIRE);
        e.waitFor("menu after quit", () -> e.i("gameState") == 3 && e.i("pageState") == 0);

        // A new game resets the stage; backing out of its level select leaves the save alone.
        menu(0);
        e.waitFor("level select", () -> e.i("pageState") == 12);
        assertEquals(0, e.i("stage"));
        e.key(Emu.SOFT_RIGHT);
        e.waitFor("menu", () -> e.i("pageState") == 0);
        menu(1);
        e.waitFor("continued play", () -> e.i("gameState") == 4 && e.i("sceneState") == 0);
        assertEquals(3, e.i("stage"));
        assertEquals(0, e.i("subStage"));
        assertEquals(61, Emu.get(player(), "hp"));
        assertFalse(demo());
    }

    /** Job 10: once the area is clear the exit shows; walking into it loads the next sub-stage and saves. */
    @Test(timeout = 90000)
    public void exitLoadsTheNextSubStageAndSaves() throws Throwable {
        e = Emu.start();
        playLevel(2, true);
        Object[] widgets = (Object[]) e.get("GameCanvas", "widgets");
        Object exit = null;
        long end = System.currentTimeMillis() + 30000;
        while (exit == null && System.currentTimeMillis() < end) {
            killEnemies();
            if (((Number) Emu.get(player(), "cursorX")).intValue() < 690 && e.i("activeEnemyCount") == 0) {
                moveTo(690);
            }
            Thread.sleep(150);
            for (Object w : widgets) {
                if (((Number) Emu.get(w, "baseX")).intValue() != -1) {
                    exit = w;
                }
            }
        }
        assertNotNull("exit zone placed", exit);
        assertEquals(Boolean.TRUE, e.get("GameCanvas", "showForward"));
        assertEquals(1, Emu.get(exit, "mode"));
        assertEquals(0, e.i("subStage"));
        assertFalse(hasStore("ZD"));

        display().keyPressed(Emu.RIGHT);
        e.waitFor("next sub-stage", () -> e.i("subStage") == 1);
        display().keyReleased(Emu.RIGHT);
        e.waitFor("play", () -> e.i("gameState") == 4);
        assertEquals(2, e.i("stage"));
        assertEquals(600, e.get("HudRenderer", "mapLimit"));
        DataInputStream zd = new DataInputStream(new ByteArrayInputStream(Emu.record("ZD")));
        assertEquals(2, zd.readInt());
        assertEquals(1, zd.readInt());
    }

    /**
     * Fights the boss scene until the given check holds: presses 5 through dialogs, kills what
     * spawns and moves the player on while the field is empty.
     */
    private void fightBossScene(Emu.Check done) throws Throwable {
        long end = System.currentTimeMillis() + 45000;
        while (!done.ok() && System.currentTimeMillis() < end) {
            if (e.i("gameState") == 4 && (demo() || e.i("sceneState") == 7)) {
                e.key(Emu.FIRE);
                continue;
            }
            if (e.i("gameState") == 4 && e.i("sceneState") == 0 && e.i("clearTimer") == 0) {
                killEnemies();
                if (((Number) Emu.get(player(), "cursorX")).intValue() < 450 && e.i("activeEnemyCount") == 0) {
                    moveTo(450);
                }
            }
            Thread.sleep(100);
        }
    }

    /** Job 11: the boss's death clears the stage; the closing circle leads to level select with the next level open. */
    @Test(timeout = 90000)
    public void bossDeathClearsTheStageAndUnlocksTheNext() throws Throwable {
        e = Emu.start();
        playLevel(2, true);
        loadSubStage(2);
        boolean[] circle = {false};
        fightBossScene(() -> {
            circle[0] |= e.i("gameState") == 4 && e.i("sceneState") == 6;
            return e.i("gameState") == 3;
        });
        assertTrue("closing circle", circle[0]);
        assertEquals(12, e.i("pageState"));
        assertEquals(1, ((int[]) e.get("GameCanvas", "levelUnlocked"))[3]);
        assertEquals(3, e.i("selectedLevel"));
    }

    /** Job 11: the last stage's clear opens the name form. */
    @Test(timeout = 90000)
    public void lastStageClearOpensTheNameForm() throws Throwable {
        e = Emu.start();
        playLevel(4, true);
        loadSubStage(2);
        fightBossScene(() -> display().getCurrent() instanceof Form);
        assertTrue(display().getCurrent() instanceof Form);
        assertEquals(8, e.i("sceneState"));
        assertEquals(0, e.i("subStage"));
    }

    /**
     * Job 12 and the names of job 20: Back skips to the ending; OK stores the name with the score
     * in cgw; the ending scrolls and returns to the menu; the names load at the next start.
     */
    @Test(timeout = 90000)
    public void nameFormStoresTheNameThenTheEndingReturnsToTheMenu() throws Throwable {
        e = Emu.start();
        playLevel(3, true);
        e.call("GameCanvas", "setSceneState", 8);
        command("backCommand", nameForm("NO"));
        e.waitFor("canvas back", () -> display().getCurrent() == e.get("MyMIDlet", "canvas"));
        assertEquals(3, e.i("sceneState"));
        assertFalse(hasStore("cgw"));

        method(player(), "setScore", int.class).invoke(player(), 4321);
        e.call("GameCanvas", "setSceneState", 8);
        command("okCommand", nameForm("ABC"));
        e.waitFor("canvas back", () -> display().getCurrent() == e.get("MyMIDlet", "canvas"));
        assertEquals(4321, scoreOf("ABC"));

        // The canvas comes back behind the pause notice; a key resumes the ending.
        e.key(Emu.FIRE);
        e.waitFor("ending", () -> e.i("gameState") == 4 && e.i("sceneState") == 3);
        int y = e.i("creditsY");
        e.waitFor("scrolling", () -> e.i("creditsY") < y);
        e.waitFor("menu", () -> e.i("gameState") == 3 && e.i("pageState") == 0);

        e = e.restart();
        assertArrayEquals(new String[] {"ABC"}, (String[]) e.get("GameCanvas", "highScoreNames"));
        assertEquals(4321, ((int[]) e.get("GameCanvas", "highScores"))[0]);
    }

    /**
     * The name form after earlier endings in the same run: each OK keeps its name with its own
     * score and returns to the ending (the ending used to advance the form's count as well).
     */
    @Test(timeout = 90000)
    public void everyNameKeepsItsScoreAcrossEndings() throws Throwable {
        e = Emu.start();
        playLevel(3, true);
        String[] names = {"AA", "BB", "CC"};
        for (int k = 0; k < names.length; k++) {
            method(player(), "setScore", int.class).invoke(player(), 100 * (k + 1));
            e.call("GameCanvas", "setSceneState", 8);
            command("okCommand", nameForm(names[k]));
            assertEquals(3, e.i("sceneState"));
            e.waitFor("canvas back", () -> display().getCurrent() == e.get("MyMIDlet", "canvas"));
            e.key(Emu.FIRE);
            e.waitFor("ending", () -> e.i("gameState") == 4);
        }
        for (int k = 0; k < names.length; k++) {
            assertEquals(names[k], 100 * (k + 1), scoreOf(names[k]));
        }
    }

    /** Job 20: game over saves the game and missions; after a restart Continue brings both back. */
    @Test(timeout = 90000)
    public void gameOverSavesTheGameAndMissions() throws Throwable {
        e = Emu.start();
        playLevel(2, false);
        assertEquals(1, missionStates()[2]);
        e.set("GameCanvas", "lives", 0);
        method(player(), "setState", int.class).invoke(player(), 2);
        // No lives left: the revive offer, declined with the right soft key, then game over.
        e.waitFor("revive offer", () -> display().getCurrent() == e.get("GameCanvas", "menuCanvas"));
        display().keyPressed(Emu.SOFT_RIGHT);
        display().keyReleased(Emu.SOFT_RIGHT);
        e.waitFor("canvas back", () -> display().getCurrent() == e.get("MyMIDlet", "canvas"));
        e.key(Emu.FIRE);
        e.waitFor("game over", () -> e.i("gameState") == 4 && e.i("sceneState") == 4);
        e.key(Emu.SOFT_RIGHT);
        e.waitFor("menu", () -> e.i("gameState") == 3 && e.i("pageState") == 0);
        assertTrue(hasStore("ZD"));
        assertTrue(hasStore("task"));

        e = e.restart();
        menu(1);
        e.waitFor("continued play", () -> e.i("gameState") == 4 && e.i("sceneState") == 0);
        assertEquals(2, e.i("stage"));
        assertEquals(1, missionStates()[2]);
        Hashtable<?, ?> active = (Hashtable<?, ?>) Emu.get(e.get("GameCanvas", "missionTracker"), "activeMissions");
        assertTrue(active.containsKey("2"));
    }
}
