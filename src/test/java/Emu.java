import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * Runs MyMIDlet in MicroEmulator's headless host, as the README's start does in a window: its own
 * MIDlet class loader, record stores in memory. Each start loads the game's classes afresh, so the
 * game's statics are reached by reflection through that loader.
 */
final class Emu {
    static final int UP = 50, DOWN = 56, LEFT = 52, RIGHT = 54, FIRE = 53;
    static final int SOFT_LEFT = -6, SOFT_RIGHT = -7;

    final MIDlet midlet;

    private Emu(MIDlet midlet) {
        this.midlet = midlet;
    }

    /** Starts the MIDlet and waits for the main menu. */
    static Emu start() throws Exception {
        MIDlet before = MIDletBridge.getCurrentMIDlet();
        Headless.main(new String[] {"--rms", "memory", "--resizableDevice", "240", "320", "MyMIDlet"});
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        if (midlet == null || midlet == before) {
            throw new AssertionError("MyMIDlet did not start");
        }
        return atMenu(midlet);
    }

    private static Emu atMenu(MIDlet midlet) throws Exception {
        Emu emu = new Emu(midlet);
        // The menu's images load after the state is entered; a key pressed before that is lost.
        emu.waitFor("main menu", () -> emu.i("gameState") == 3 && emu.i("pageState") == 0
                && emu.i("loadProgress") == 0);
        return emu;
    }

    /**
     * Ends this run and starts the MIDlet afresh in the same emulator, so the record stores are
     * kept.
     */
    Emu restart() throws Exception {
        stop();
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        return atMenu(MIDletBridge.getCurrentMIDlet());
    }

    /**
     * Ends the game loop of this instance and waits until the MIDlet is gone, so that its exit
     * cannot end the next one.
     */
    void stop() throws Exception {
        set("GameCanvas", "running", false);
        waitFor("MIDlet destroyed", () -> MIDletBridge.getMIDletContext(midlet) == null);
    }

    /** What MicroEmulator's headless display last painted, or null before the first paint. */
    static BufferedImage screen() {
        J2SEMutableImage image = (J2SEMutableImage) ((J2SEDeviceDisplay) DeviceFactory.getDevice()
                .getDeviceDisplay()).getDisplayImage();
        return image == null ? null : (BufferedImage) image.getImage();
    }

    /** The first record of a record store. */
    static byte[] record(String store) throws Exception {
        RecordStore rs = RecordStore.openRecordStore(store, false);
        try {
            return rs.getRecord(1);
        } finally {
            rs.closeRecordStore();
        }
    }

    Class<?> cls(String name) throws ClassNotFoundException {
        return Class.forName(name, false, midlet.getClass().getClassLoader());
    }

    private static Field field(Class<?> c, String name) throws NoSuchFieldException {
        for (Class<?> k = c; k != null; k = k.getSuperclass()) {
            try {
                Field f = k.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException ignored) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(c.getName() + "." + name);
    }

    /** A static field of a game class. */
    Object get(String cls, String name) throws Exception {
        return field(cls(cls), name).get(null);
    }

    /** A field of a game object. */
    static Object get(Object owner, String name) throws Exception {
        return field(owner.getClass(), name).get(owner);
    }

    void set(String cls, String name, Object value) throws Exception {
        field(cls(cls), name).set(null, value);
    }

    static void set(Object owner, String name, Object value) throws Exception {
        field(owner.getClass(), name).set(owner, value);
    }

    /** A static int or byte of GameCanvas. */
    int i(String name) {
        try {
            return ((Number) get("GameCanvas", name)).intValue();
        } catch (Exception ex) {
            throw new AssertionError(ex);
        }
    }

    /** Calls a static method of a game class (ints for int, byte and boolean-less parameters). */
    Object call(String cls, String name, Object... args) throws Exception {
        for (Method m : cls(cls).getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                Class<?>[] types = m.getParameterTypes();
                for (int k = 0; k < args.length; k++) {
                    if (types[k] == byte.class && args[k] instanceof Integer) {
                        args[k] = (byte) (int) (Integer) args[k];
                    }
                }
                return m.invoke(null, args);
            }
        }
        throw new NoSuchMethodException(cls + "." + name);
    }

    /** Presses and releases a phone key, held for a few frames so the game loop reads it. */
    void key(int code) throws InterruptedException {
        hold(code, 150);
    }

    void hold(int code, long millis) throws InterruptedException {
        MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyPressed(code);
        Thread.sleep(millis);
        MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyReleased(code);
        Thread.sleep(60);
    }

    interface Check {
        boolean ok() throws Exception;
    }

    void waitFor(String what, Check check) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!check.ok()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }
}
