/*
 * Checks the death-and-revive flow and the payment screens by driving MyMIDlet with Emu against a
 * test connection class whose static fields set the reply and count opened connections and sends.
 * Those statics outlive each MIDlet run, so they are reset before and after each test, and the Emu
 * instance is kept in a field so the after method stops it even when a test fails midway. Progress
 * is followed through the current Displayable: the payment screen is GameCanvas's menuCanvas, and
 * its screenState, the lines it wrapped and the Flag6 record show which page appeared and which
 * slots were paid for.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import org.microemu.cldc.sms.Connection;

/**
 * Jobs 14 (death, revive, game over) and 18 (payment screens). Sends go through PaymentSender to
 * MicroEmulator's Connector, which finds the test-only org.microemu.cldc.sms.Connection: it
 * answers unpaid unless a test switches it to paid or cancelled.
 */
public class PaymentTest {
    /**
     * Null until Emu.start returns, so if a start fails the after method has nothing to stop.
     */
    private Emu e;

    @Before
    public void unpaid() {
        // Each test starts unpaid with zero counts, so a count such as two opened connections
        // refers to that test alone.
        Connection.answer = Connection.UNPAID;
        Connection.opened = 0;
        Connection.sent = 0;
    }

    @After
    public void stop() throws Exception {
        // The reply is reset before stopping, so a paid or cancelled reply never carries over to
        // the next test.
        Connection.answer = Connection.UNPAID;
        if (e != null) {
            e.stop();
        }
    }

    /** Job 14: a life lost and revived; with none left the revive payment, then game over. */
    @Test(timeout = 90000)
    public void deathRevivesThenRevivePaymentThenGameOver() throws Exception {
        e = Emu.start();
        play(2);
        e.set("GameCanvas", "lives", 1); // a saved game with a life to spare
        Object player = e.get("GameCanvas", "player");
        blow(player);
        // With one life to spare, the blow takes it, moving lives from 1 to 0, and the game
        // revives the player without a payment screen.
        e.waitFor("a life lost", () -> e.i("lives") == 0);
        // Revived means the player has left state 2 and has hp above zero again.
        e.waitFor("revived", () -> (Integer) Emu.get(player, "state") != 2
                && (Integer) Emu.get(player, "hp") > 0);
        assertEquals(e.get("MyMIDlet", "canvas"), current());

        // A second blow with no lives left drops lives to -1 and shows the revive payment, slot 2.
        blow(player);
        e.waitFor("the revive payment", () -> current() == e.get("GameCanvas", "menuCanvas"));
        assertEquals(-1, e.i("lives"));
        assertEquals(2, ((Number) e.get("GameCanvas2", "currentSlot")).intValue());
        assertTrue(shown().startsWith("Revive now."));
        e.key(Emu.SOFT_RIGHT); // leave unpaid
        // Leaving unpaid brings back the game canvas at sceneState 4, behind a pause notice that
        // FIRE clears.
        e.waitFor("game over", () -> e.i("sceneState") == 4 && current() == e.get("MyMIDlet", "canvas"));
        e.key(Emu.FIRE); // off the pause notice
        // Waits until gameOverRadius reaches 340 before the page's sprite is checked.
        e.waitFor("the game over circle", () -> e.i("gameState") == 4
                && (Integer) Emu.get(e.get("MyMIDlet", "canvas"), "gameOverRadius") == 340);
        gameOverSpriteFitsItsImage();
        e.key(Emu.SOFT_LEFT);
        // The lives are reset right after the page is set.
        e.waitFor("level select with lives reset", () -> e.i("gameState") == 3 && e.i("pageState") == 12
                && e.i("lives") == 0);

        // Level select is still on level 2, so FIRE alone replays it; the hitFlag wait lets the
        // walk-in finish before the next blow.
        e.key(Emu.FIRE); // level 2 again
        e.waitFor("play", () -> e.i("gameState") == 4 && e.i("sceneState") == 0);
        e.waitFor("walked in", () -> !(Boolean) Emu.get(player, "hitFlag"));
        blow(player);
        e.waitFor("the revive payment", () -> current() == e.get("GameCanvas", "menuCanvas"));
        e.key(Emu.SOFT_RIGHT);
        e.waitFor("game over", () -> e.i("sceneState") == 4 && current() == e.get("MyMIDlet", "canvas"));
        e.key(Emu.FIRE);
        e.waitFor("game over on screen", () -> e.i("gameState") == 4);
        // This time right soft on game over goes to the main menu, and stage 2 must be saved in
        // ZD.
        e.key(Emu.SOFT_RIGHT);
        e.waitFor("main menu", () -> e.i("gameState") == 3 && e.i("pageState") == 0);
        assertEquals("saved stage", 2, new DataInputStream(new ByteArrayInputStream(Emu.record("ZD"))).readInt());
    }

    /**
     * Job 18: level 1's unlock (unpaid: retry page, retried, prompt, back to level select;
     * refused: cancelled page; paid: wait page, done page, "Flag6"), then in play the skills
     * screen back to play by slot, and a paid revive.
     */
    @Test(timeout = 90000)
    public void paymentScreensUnpaidCancelledAndPaid() throws Exception {
        e = Emu.start();
        e.key(Emu.FIRE);
        e.waitFor("level select", () -> e.i("pageState") == 12);
        ((int[]) e.get("GameCanvas", "levelUnlocked"))[1] = 1; // as the tutorial leaves it
        // One DOWN moves to level 1, which is still unpaid, so FIRE opens the unlock prompt for
        // slot 1, shown as page 1.
        e.key(Emu.DOWN);
        Object pay = e.get("GameCanvas", "menuCanvas");
        e.key(Emu.FIRE);
        e.waitFor("the unlock prompt", () -> current() == pay);
        assertEquals(1, ((Number) e.get("GameCanvas2", "currentSlot")).intValue());
        assertEquals(1, page(pay));
        assertTrue(shown().startsWith("Unlock level 1."));

        // Left soft sends; the unpaid reply leads to page 27, where left soft retries, so two
        // connections are opened in all.
        e.key(Emu.SOFT_LEFT);
        e.waitFor("the retry page", () -> page(pay) == 27);
        assertTrue(shown().startsWith("Send failed."));
        e.key(Emu.SOFT_LEFT);
        e.waitFor("a second send", () -> Connection.opened == 2 && page(pay) == 27);
        // Right soft steps back from the retry page to the prompt, and then to level select, with
        // flag 1 still false.
        e.key(Emu.SOFT_RIGHT);
        e.waitFor("the prompt", () -> page(pay) == 1);
        e.key(Emu.SOFT_RIGHT);
        e.waitFor("level select", () -> current() != pay && e.i("gameState") == 3 && e.i("pageState") == 12);
        assertFalse(flag(1));

        // With a cancelled reply the send ends on page 29 instead.
        Connection.answer = Connection.CANCELLED;
        e.key(Emu.FIRE);
        e.waitFor("the unlock prompt", () -> current() == pay);
        e.key(Emu.SOFT_LEFT);
        e.waitFor("the cancelled page", () -> page(pay) == 29);
        e.key(Emu.SOFT_RIGHT);
        e.waitFor("level select", () -> current() != pay && e.i("gameState") == 3 && e.i("pageState") == 12);
        assertFalse(flag(1));

        // With a paid reply, wait page 0 shows first, then done page 30, and one message counts as
        // sent.
        Connection.answer = Connection.PAID;
        e.key(Emu.FIRE);
        e.waitFor("the unlock prompt", () -> current() == pay);
        e.key(Emu.SOFT_LEFT);
        e.waitFor("the wait page", () -> page(pay) == 0);
        e.waitFor("the done page", () -> page(pay) == 30);
        assertEquals(1, Connection.sent);
        assertTrue(shown().startsWith("Level 1 unlocked."));
        e.key(Emu.SOFT_RIGHT);
        e.waitFor("the game", () -> current() == e.get("MyMIDlet", "canvas"));
        assertTrue(flag(1));
        // The first record of Flag6 has one byte per slot; only slot 1 is set here, and slot 2
        // joins it after the paid revive below.
        assertArrayEquals(new byte[] {0, 1, 0, 0, 0, 0, 0, 0}, Emu.record("Flag6"));

        e.key(Emu.FIRE); // off the pause notice, into level 1
        e.waitFor("play", () -> e.i("gameState") == 4 && e.i("sceneState") == 0 && e.i("stage") == 1);
        Object player = e.get("GameCanvas", "player");
        e.waitFor("walked in", () -> !(Boolean) Emu.get(player, "hitFlag"));
        // Back to unpaid before key 7 opens the skills prompt for slot 3, which right soft leaves,
        // so flag 3 stays false.
        Connection.answer = Connection.UNPAID;
        e.key(55); // 7: a skill
        e.waitFor("the skills prompt", () -> current() == pay);
        assertEquals(3, ((Number) e.get("GameCanvas2", "currentSlot")).intValue());
        assertTrue(shown().startsWith("Unlock skills."));
        e.key(Emu.SOFT_RIGHT);
        e.waitFor("back to play", () -> current() != pay);
        e.key(Emu.FIRE);
        e.waitFor("play", () -> e.i("gameState") == 4 && e.i("sceneState") == 0);
        assertFalse(flag(3));

        // Paid now, so the revive prompt goes straight to the done page, and flag 2 is set.
        Connection.answer = Connection.PAID;
        blow(player);
        e.waitFor("the revive payment", () -> current() == pay);
        e.key(Emu.SOFT_LEFT);
        e.waitFor("the done page", () -> page(pay) == 30);
        e.key(Emu.SOFT_RIGHT);
        e.waitFor("revived", () -> (Integer) Emu.get(player, "state") != 2 && (Integer) Emu.get(player, "hp") > 0);
        assertTrue(flag(2));
        assertArrayEquals(new byte[] {0, 1, 1, 0, 0, 0, 0, 0}, Emu.record("Flag6"));
    }

    /** Level select to play at level (its opening mission already done, so no story plays). */
    private void play(int level) throws Exception {
        e.key(Emu.FIRE);
        e.waitFor("level select", () -> e.i("pageState") == 12);
        ((int[]) e.get("GameCanvas", "levelUnlocked"))[level] = 1;
        ((int[]) Emu.get(e.get("GameCanvas", "missionTracker"), "missionStates"))[level] = 2;
        // The cursor starts at level 0, so level DOWN presses reach it: two for level 2.
        for (int i = 0; i < level; i++) {
            e.key(Emu.DOWN);
        }
        e.key(Emu.FIRE);
        e.waitFor("play", () -> e.i("gameState") == 4 && e.i("sceneState") == 0);
        Object player = e.get("GameCanvas", "player");
        e.waitFor("walked in", () -> !(Boolean) Emu.get(player, "hitFlag"));
    }

    /** An enemy's deadly blow, handed to the player as the game's collisions do. */
    private static void blow(Object player) throws Exception {
        // The hit box values are placed relative to the player's current x, so the blow lands
        // where the player stands.
        int x = (Integer) Emu.get(player, "cursorX");
        // getMethod finds public methods only; the array is cast to Object so that invoke passes
        // it as the single argument.
        player.getClass().getMethod("setHitBoxes", int[].class).invoke(player, (Object) new int[] {x + 10, 0, 0, 0, 9999, 0, 0, 0, 0});
        player.getClass().getMethod("setFrozen", boolean.class).invoke(player, true);
    }

    /** The game over page's sprite (npcs[5]): every piece it cuts lies inside its image. */
    private void gameOverSpriteFitsItsImage() throws Exception {
        Object npc = ((Object[]) e.get("GameCanvas", "npcs"))[5];
        // deltaY selects the sprite kind, which indexes the tables of frames and boxes for each
        // kind.
        int kind = (Integer) Emu.get(npc, "deltaY");
        short[][] frames = ((short[][][]) e.get("NpcSprite", "animFrameData"))[kind];
        short[][] boxes = ((short[][][]) e.get("NpcSprite", "animBoxData"))[kind];
        Image[] images = (Image[]) e.get("NpcSprite", "npcImages");
        for (short[] frame : frames) {
            // Frames are read four shorts at a time: the first picks the image and the second is a
            // signed box number from 1, so its absolute value minus one indexes boxes; for example
            // 2, -3 uses box 2 of image N2. Each box is x, y, width, height and must end inside
            // its image.
            for (int i = 0; i < frame.length; i += 4) {
                short[] r = boxes[Math.abs(frame[i + 1]) - 1];
                Image im = images[frame[i]];
                assertTrue("piece " + frame[i + 1] + " inside N" + frame[i] + ".png",
                        r[0] + r[2] <= im.getWidth() && r[1] + r[3] <= im.getHeight());
            }
        }
    }

    private Displayable current() {
        // The shown Displayable tells whether the payment screen or the game canvas is up.
        return Display.getDisplay(e.midlet).getCurrent();
    }

    private static int page(Object pay) throws Exception {
        return ((Number) Emu.get(pay, "screenState")).intValue();
    }

    private boolean flag(int slot) throws Exception {
        // flags is indexed by payment slot: 1 for the level unlock, 2 for the revive and 3 for the
        // skills, as the tests use it.
        return ((boolean[]) e.get("GameCanvas2", "flags"))[slot];
    }

    /** Paints the payment screen off screen: some text in white, and the lines it wrapped. */
    private String shown() throws Exception {
        Object pay = e.get("GameCanvas", "menuCanvas");
        // The screen is painted through its public paint into an off-screen 240 by 320 image, so
        // the check does not wait on the display's repaints.
        Image image = Image.createImage(240, 320);
        Method paint = pay.getClass().getMethod("paint", Graphics.class);
        paint.invoke(pay, image.getGraphics());
        int[] rgb = new int[240 * 320];
        image.getRGB(rgb, 0, 240, 0, 0, 240, 320);
        // At least one white pixel counts as drawn text; the returned string joins the wrapped
        // lines with no separator, so callers match on its start.
        int white = 0;
        for (int p : rgb) {
            if ((p & 0xFFFFFF) == 0xFFFFFF) {
                white++;
            }
        }
        assertNotEquals("text drawn", 0, white);
        return String.join("", (String[]) Emu.get(pay, "lines"));
    }
}
