import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.DisplayAccess;

/**
 * Jobs 3, 7, 8, 9 and 17 (level select and loading, play, enemies, goods, level up), each driven
 * through MyMIDlet in MicroEmulator with key presses. Level 2 is used for play: level 1 is behind
 * the purchase check and level 0 starts with the story demo.
 */
public class PlayTest {

    /** Mission started by level 2 (MissionTracker id 2); it counts kind-4 kills. */
    private static final int LEVEL2_MISSION = 2;

    // ---- helpers (kept here; Emu is shared)

    private static int gi(Object o, String f) throws Exception {
        return ((Number) Emu.get(o, f)).intValue();
    }

    /** RGB of one pixel of the emulated screen. */
    private static int pixel(int x, int y) {
        return Emu.screen().getRGB(x, y) & 0xffffff;
    }

    private static DisplayAccess display(Emu e) {
        return MIDletBridge.getMIDletAccess(e.midlet).getDisplayAccess();
    }

    private static Object player(Emu e) throws Exception {
        return e.get("GameCanvas", "player");
    }

    /**
     * New game from the main menu, level {@code level} unlocked as a cleared earlier stage would
     * leave it, then 8 down to it and 5. With {@code missionDone} the level's mission is marked
     * finished first, so play starts without its mission dialog; with {@code quiet} the stage
     * counts as cleared, so its rows send no foes and a test sends its own.
     */
    private static void newGameAt(Emu e, int level, boolean missionDone, boolean quiet) throws Exception {
        e.key(Emu.FIRE);
        e.waitFor("level select", () -> e.i("pageState") == 12);
        Thread.sleep(200);
        int[] unlocked = (int[]) e.get("GameCanvas", "levelUnlocked");
        for (int i = 1; i <= level; i++) {
            unlocked[i] = 1;
        }
        if (missionDone) {
            missionStates(e)[LEVEL2_MISSION] = 2;
        }
        if (quiet) {
            ((int[]) e.get("GameCanvas", "stageCleared"))[level] = -1;
        }
        for (int i = 0; i < level; i++) {
            e.key(Emu.DOWN);
        }
        e.key(Emu.FIRE);
        e.waitFor("play", () -> e.i("gameState") == 4);
        // gameState is set before initScene runs, which starts the walk-in from x -28
        Object p = player(e);
        e.waitFor("scene", () -> (Boolean) Emu.get(p, "hitFlag") || gi(p, "cursorX") > 30);
    }

    private static int[] missionStates(Emu e) throws Exception {
        return (int[]) Emu.get(e.get("GameCanvas", "missionTracker"), "missionStates");
    }

    /** Waits for the walk-in that every scene starts with. */
    private static void waitForControl(Emu e) throws Exception {
        Object p = player(e);
        e.waitFor("walk-in", () -> !(Boolean) Emu.get(p, "hitFlag") && gi(p, "cursorX") > 30
                && e.i("sceneState") == 0 && gi(p, "state") == 0);
    }

    /** Sends the scene's first row (a kind-4 foe) into enemy slot 0, as its trigger would. */
    private static Object sendFoe(Emu e) throws Exception {
        // a handle, as repeated Method.invoke fails under the MIDlet class loader
        Method m = e.cls("GameCanvas").getDeclaredMethod("spawnEnemy", int.class, int.class);
        m.setAccessible(true);
        try {
            MethodHandles.lookup().unreflect(m).invoke(0, 0);
        } catch (Throwable t) {
            throw new Exception(t);
        }
        return ((Object[]) e.get("GameCanvas", "enemies"))[0];
    }

    /** The first living enemy of the given kind, or null. */
    private static Object enemyOfKind(Emu e, int kind) throws Exception {
        for (Object x : (Object[]) e.get("GameCanvas", "enemies")) {
            if (gi(x, "baseX") != -1 && gi(x, "deltaY") == kind && gi(x, "hp") > 0) {
                return x;
            }
        }
        return null;
    }

    /**
     * Holds a key for {@code millis} while watching {@code seen}; true if it held at some point.
     */
    private static boolean pressWatching(Emu e, int code, long millis, Emu.Check seen) throws Exception {
        boolean result = false;
        display(e).keyPressed(code);
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            result |= seen.ok();
            Thread.sleep(10);
        }
        display(e).keyReleased(code);
        for (int i = 0; i < 6; i++) {
            result |= seen.ok();
            Thread.sleep(10);
        }
        return result;
    }

    /**
     * Puts the player 30 pixels left of the enemy on its ground line, facing it, and presses 5
     * while the enemy has hp, until {@code done}; only the placement is set up, the hits go
     * through the game. A null enemy means any kind-4 foe with hp left. Returns the player states
     * seen meanwhile.
     */
    private static boolean[] attack(Emu e, Object target, Emu.Check done) throws Exception {
        Object p = player(e);
        boolean[] states = new boolean[30];
        long end = System.currentTimeMillis() + 15000;
        while (!done.ok()) {
            assertTrue("attack timed out", System.currentTimeMillis() < end);
            Object enemy = target != null ? target : enemyOfKind(e, 4);
            if (enemy == null || gi(enemy, "hp") <= 0) {
                Thread.sleep(20);
                continue;
            }
            if (gi(p, "state") == 0) {
                Emu.set(p, "cursorX", gi(enemy, "cursorX") - 30);
                Emu.set(p, "speed", gi(enemy, "speed"));
                Emu.set(p, "facing", 1);
                Emu.set(p, "direction", 1);
            }
            pressWatching(e, Emu.FIRE, 150, () -> {
                states[gi(p, "state")] = true;
                return false;
            });
        }
        return states;
    }

    // ---- job 3

    @Test
    public void newGameLevelSelectLoadsTheChosenLevel() throws Exception {
        Emu e = Emu.start();
        try {
            // levels 1 and 2 unlocked by an earlier game: a new game locks them and opens on 0
            int[] unlocked = (int[]) e.get("GameCanvas", "levelUnlocked");
            unlocked[1] = 1;
            unlocked[2] = 1;
            e.key(Emu.FIRE);
            e.waitFor("level select", () -> e.i("pageState") == 12);
            assertEquals(0, unlocked[2]);
            assertEquals(0, e.i("selectedLevel"));
            assertEquals(0, e.i("levelCursor"));
            Thread.sleep(200);
            unlocked[2] = 1;
            e.key(Emu.DOWN);
            e.key(Emu.DOWN);
            assertEquals(2, e.i("levelCursor"));
            assertEquals(2, e.i("selectedLevel"));
            e.key(Emu.UP);
            assertEquals(1, e.i("levelCursor"));
            assertEquals("locked level 1 is not selected", 2, e.i("selectedLevel"));
            e.key(Emu.SOFT_RIGHT);
            e.waitFor("main menu", () -> e.i("pageState") == 0);

            e.key(Emu.FIRE);
            e.waitFor("level select", () -> e.i("pageState") == 12);
            Thread.sleep(200);
            ((int[]) e.get("GameCanvas", "levelUnlocked"))[2] = 1;
            e.key(Emu.DOWN);
            e.key(Emu.DOWN);
            e.key(Emu.FIRE);
            e.waitFor("loading", () -> e.i("gameState") == 7);
            assertEquals(4, ((Number) e.get("TaskRunner", "task")).intValue());
            // the bar image (200 wide from x 20, y 280) is drawn as wide as the progress of 200
            int[] seen = {0, 0};
            e.waitFor("loading bar", () -> {
                seen[0] = Math.max(seen[0], e.i("loadProgress"));
                if (e.i("gameState") == 7 && e.i("loadProgress") > 40 && pixel(30, 284) == 0x1e8449) {
                    seen[1] = 1;
                }
                return e.i("gameState") != 7;
            });
            assertTrue("the progress filled: " + seen[0], seen[0] >= 190);
            assertEquals("the bar was drawn", 1, seen[1]);
            assertEquals(4, e.i("gameState"));
            e.waitFor("scene set up", () -> e.i("enemyTotal") == 4);
            assertEquals(2, e.i("stage"));
            assertEquals(0, e.i("subStage"));
            // Scene 6 (stage 2, sub-stage 0) has four rows; its first sends a kind 4 from x 170.
            short[] rows = (short[]) e.get("AlertDisplay", "infoData");
            assertEquals(40, rows.length);
            assertEquals(4, rows[0]);
            assertEquals(170, rows[4]);
            assertEquals(800, ((Number) e.call("HudRenderer", "getMapLimit")).intValue());
            assertEquals(100, gi(player(e), "hp"));
        } finally {
            e.stop();
        }
    }

    // ---- job 7

    @Test
    public void playerWalksRunsFightsHopsUsesSpecialsAndItemsWithHud() throws Exception {
        Emu e = Emu.start();
        try {
            newGameAt(e, 2, true, true);
            waitForControl(e);
            Object p = player(e);

            // attack chain: 5, 5, 5 steps through states 6, 7 and 8
            boolean[] chain = new boolean[30];
            Emu.Check watch = () -> {
                chain[gi(p, "state")] = true;
                return false;
            };
            for (int k = 0; k < 3; k++) {
                pressWatching(e, Emu.FIRE, 150, watch);
            }
            for (int k = 0; k < 50; k++) {
                watch.ok();
                Thread.sleep(10);
            }
            assertTrue("chain 1", chain[6]);
            assertTrue("chain 2", chain[7]);
            assertTrue("chain 3", chain[8]);
            e.waitFor("idle", () -> gi(p, "state") == 0);

            // HUD: the hp bar is 63 pixels at full hp, so 20 of 100 ends at x 91 + 12; the anger
            // bar is 53 pixels, so 100 of 200 ends at x 91 + 26
            Emu.set(p, "hp", 20);
            Emu.set(p, "energy", 100);
            Thread.sleep(300);
            assertEquals(0x922b21, pixel(100, 19));
            assertEquals(0x4d2600, pixel(110, 19));
            assertEquals(0x922b21, pixel(112, 35));
            assertEquals(0x4d2600, pixel(125, 35));
            // the boss bar: 50 damage of 100 leaves 113 of 227 pixels in the lighter colour
            e.set("GameCanvas", "bossHpMax", 100);
            e.set("GameCanvas", "bossDamage", 50);
            e.set("GameCanvas", "bossBarVisible", true);
            Thread.sleep(300);
            assertEquals(0xdd8c33, pixel(110, 283));
            assertEquals(0xb10b00, pixel(130, 283));
            e.set("GameCanvas", "bossBarVisible", false);

            // items: * adds energy from slots 6..11, # adds health from slots 0..5
            int[] items = (int[]) e.get("GameCanvas", "itemCounts");
            items[6] = 1;
            items[0] = 1;
            Emu.set(p, "energy", 0);
            e.hold(42, 300);
            assertEquals(50, gi(p, "energy"));
            assertEquals(0, items[6]);
            e.hold(35, 300);
            assertEquals(70, gi(p, "hp"));
            assertEquals(0, items[0]);

            // walk: a held 6 walks right and the camera follows; 8 walks down
            int x0 = gi(p, "cursorX");
            e.hold(Emu.RIGHT, 1500);
            assertTrue("walked right", gi(p, "cursorX") - x0 >= 60);
            assertTrue("camera follows", e.i("cameraX") > 0);
            int z0 = gi(p, "speed");
            e.hold(Emu.DOWN, 300);
            assertTrue("walked down", gi(p, "speed") > z0);
            e.waitFor("idle", () -> gi(p, "state") == 0);

            // run: a second tap inside the dash window, and 5 while running lunges
            // the player must be back at rest between the taps, one frame without the key
            e.hold(Emu.RIGHT, 100);
            Thread.sleep(60);
            display(e).keyPressed(Emu.RIGHT);
            try {
                e.waitFor("run", () -> gi(p, "state") == 10);
                assertTrue("run attack", pressWatching(e, Emu.FIRE, 150, () -> gi(p, "state") == 11));
            } finally {
                display(e).keyReleased(Emu.RIGHT);
            }
            e.waitFor("idle", () -> gi(p, "state") == 0);

            // hop with 3, then 5 in the air
            assertTrue("hop", pressWatching(e, 51, 150, () -> gi(p, "state") == 12 && gi(p, "cursorY") < 0));
            assertTrue("jump attack", pressWatching(e, Emu.FIRE, 150, () -> gi(p, "state") == 13));
            e.waitFor("landed", () -> gi(p, "state") == 0);

            // the combo digits from two hits on a foe (another is sent if one dies at once)
            attack(e, null, () -> {
                if (gi(p, "comboCount") < 2 && enemyOfKind(e, 4) == null) {
                    sendFoe(e);
                }
                return gi(p, "comboCount") >= 2;
            });
            Thread.sleep(200);
            assertEquals("combo digits", 0x7b241c, pixel(170, 100));

            // special: 7 with 200 anger, the skill purchase made
            e.waitFor("idle", () -> gi(p, "state") == 0);
            ((boolean[]) e.get("GameCanvas2", "flags"))[3] = true;
            Emu.set(p, "energy", 200);
            assertTrue("special", pressWatching(e, 55, 300, () -> gi(p, "state") == 15));
            assertEquals("anger spent", 0, gi(p, "energy"));
        } finally {
            e.stop();
        }
    }

    /** The far layer moves one pixel for four scroll steps, also where they pass a whole tile. */
    @Test
    public void farLayerScrollsAtAQuarterOfTheScroll() throws Exception {
        Emu e = Emu.start();
        try {
            newGameAt(e, 2, true, true);
            waitForControl(e);
            Image[] far = (Image[]) e.get("HudRenderer", "farImages");
            int w = far[0].getWidth();
            // the same tile, its first column red
            Image tile = Image.createImage(w, far[0].getHeight());
            Graphics g = tile.getGraphics();
            g.setColor(0x0000ff);
            g.fillRect(0, 0, w, tile.getHeight());
            g.setColor(0xff0000);
            g.fillRect(0, 0, 1, tile.getHeight());
            far[0] = tile;
            int before = farTileEdge(e, w - 4);
            assertEquals(before - 1, farTileEdge(e, w));
        } finally {
            e.stop();
        }
    }

    /** The first red column in row 5 of the map drawn with the far layer scrolled by scrollX. */
    private static int farTileEdge(Emu e, int scrollX) throws Exception {
        Image map = Image.createImage(240, 320);
        e.set("HudRenderer", "scrollX", scrollX);
        e.call("HudRenderer", "drawMap", map.getGraphics());
        int[] row = new int[240];
        map.getRGB(row, 0, 240, 0, 5, 240, 1);
        for (int x = 0; x < 240; x++) {
            if ((row[x] & 0xffffff) == 0xff0000) {
                return x;
            }
        }
        return -1;
    }

    /** Sines fall through the second quarter and rise through the fourth; level lines are 0 or 180. */
    @Test
    public void anglesFollowTheCircle() {
        assertEquals(0, AngleMath.angleBetween(0, 0, 10, 0));
        assertEquals(180, AngleMath.angleBetween(10, 0, 0, 0));
        for (int a = AngleMath.toUnits(90); a < AngleMath.toUnits(180); a++) {
            assertTrue("sin " + a, AngleMath.sin(a + 1) <= AngleMath.sin(a));
        }
        for (int a = AngleMath.toUnits(270); a < AngleMath.toUnits(360); a++) {
            assertTrue("sin " + a, AngleMath.sin(a + 1) >= AngleMath.sin(a));
        }
    }

    // ---- job 8

    @Test
    public void enemiesSpawnWalkInTakeHitsDieAndCountForTheMission() throws Exception {
        Emu e = Emu.start();
        try {
            newGameAt(e, 2, true, false);
            // the level's mission (count ten kind-4 foes) as starting it would leave it
            missionStates(e)[LEVEL2_MISSION] = 1;
            Object tracker = e.get("GameCanvas", "missionTracker");
            tracker.getClass().getMethod("setCurrentMission", int.class).invoke(tracker, LEVEL2_MISSION);
            tracker.getClass().getMethod("ensureCurrentMission").invoke(tracker);

            // the two rows triggered at x 240 spawn kind 4 foes at x 170 and 260
            e.waitFor("spawn", () -> e.i("spawnedCount") == 2);
            Object enemy = enemyOfKind(e, 4);
            assertTrue(enemy != null);
            int spawnX = gi(enemy, "cursorX");
            assertTrue(spawnX == 170 || spawnX == 260);
            assertEquals(20, gi(enemy, "hp"));
            // they walk toward the player
            e.waitFor("walk in", () -> gi(enemy, "cursorX") < spawnX - 10);

            Object p = player(e);
            int score = gi(p, "score2");
            boolean[] knocked = {false};
            attack(e, enemy, () -> {
                int s = gi(enemy, "state");
                knocked[0] |= (s == 3 || s == 4) && gi(enemy, "hp") < 20;
                return gi(enemy, "baseX") == -1;
            });
            assertTrue("hit reaction or knockback", knocked[0]);
            assertTrue("hits score", gi(p, "score2") > score);
            // both rows are kind 4 (10 experience each), so a foe caught in the same blows counts too
            int kills = ((Number) e.get("MissionTracker", "progressValue")).intValue();
            assertTrue("mission kill counted", kills >= 1);
            assertEquals("kill reward", 10 * kills, gi(p, "experience"));
        } finally {
            e.stop();
        }
    }

    // ---- job 9

    @Test
    public void droppedGoodsArePickedUpAndApplied() throws Exception {
        Emu e = Emu.start();
        try {
            newGameAt(e, 2, true, true);
            waitForControl(e);
            Object p = player(e);
            Object[] goods = (Object[]) e.get("GameCanvas", "goods");
            // type 0 health +50, 1 energy +100, 2 score +200, 3 score +100
            int[][] cases = {{0, 50}, {1, 100}, {2, 200}, {3, 100}};
            for (int[] c : cases) {
                Emu.set(p, "hp", 40);
                Emu.set(p, "energy", 0);
                int before = c[0] == 0 ? 40 : c[0] == 1 ? 0 : gi(p, "score2");
                int slot = 10 + c[0];
                Object item = goods[slot];
                // dropped where the player stands, as a dying foe drops it
                item.getClass().getMethod("setup", int.class, int.class, int.class, int.class, int.class)
                        .invoke(item, slot, c[0], gi(p, "cursorX"), 0, gi(p, "speed"));
                e.waitFor("pickup", () -> gi(item, "baseX") == -2);
                int after = c[0] == 0 ? gi(p, "hp") : c[0] == 1 ? gi(p, "energy") : gi(p, "score2");
                assertEquals("type " + c[0], c[1], after - before);
            }
        } finally {
            e.stop();
        }
    }

    // ---- job 17

    @Test
    public void experienceRaisesTheLevelAndStats() throws Exception {
        Emu e = Emu.start();
        try {
            newGameAt(e, 2, true, true);
            waitForControl(e);
            Object p = player(e);
            Emu.set(p, "experience", 195);
            int maxHp = ((Number) p.getClass().getMethod("getMaxHp").invoke(p)).intValue();
            int attack = ((Number) p.getClass().getMethod("getAttack").invoke(p)).intValue();
            boolean[] mark = {false};
            Object enemy = sendFoe(e);
            attack(e, enemy, () -> gi(enemy, "baseX") == -1);
            e.waitFor("level up", () -> {
                mark[0] |= markDrawn();
                return gi(p, "killCount") == 1;
            });
            assertEquals(1, gi(p, "playerLevel"));
            assertEquals(0, gi(p, "experience"));
            e.waitFor("the level-up mark drawn", () -> mark[0] |= markDrawn());
            assertEquals(maxHp + 10, ((Number) p.getClass().getMethod("getMaxHp").invoke(p)).intValue());
            assertEquals(attack + 2, ((Number) p.getClass().getMethod("getAttack").invoke(p)).intValue());
            assertEquals(220, ((Number) p.getClass().getMethod("getMaxEnergy").invoke(p)).intValue());
        } finally {
            e.stop();
        }
    }

    /** The level-up mark's image (A0, a flat 0xF0E060 placeholder) is on screen. */
    private static boolean markDrawn() {
        BufferedImage screen = Emu.screen();
        for (int y = 0; y < 320; y += 2) {
            for (int x = 0; x < 240; x += 2) {
                if ((screen.getRGB(x, y) & 0xffffff) == 0xf0e060) {
                    return true;
                }
            }
        }
        return false;
    }
}
