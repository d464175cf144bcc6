import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;

/**
 * Sets up MicroEmulator's device, record stores and MIDlet context as its headless launcher
 * does, and drives a canvas frame by frame as its game thread would. In the tests the font
 * sheet is src/test/resources/font.png, whose every pixel has a colour of its own, so that
 * {@link #shows} tells one text from another.
 */
final class Emulator {

    static final int FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT_SOFT = -7;
    static final String[] STORES = { "sound", "continue", "level", "gamevers", "mode" };

    static {
        try {
            Field field = Headless.class.getDeclaredField("emulator");
            field.setAccessible(true);
            Common common = (Common) field.get(new Headless());
            common.initParams(new ArrayList(Arrays.asList("--rms", "memory")),
                    new DeviceEntry("Default device", null, DeviceImpl.DEFAULT_LOCATION, true, false), J2SEDevice.class);
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    /** Deletes the saved data, as on a phone where the game never ran. */
    static void clearStores() throws Exception {
        for (int i = 0; i < STORES.length; i++) {
            try {
                RecordStore.deleteRecordStore(STORES[i]);
            } catch (Exception missing) {
            }
        }
    }

    /** Reads record 1 of a store as the game writes it, or null when there is none. */
    static String stored(String name) throws Exception {
        try {
            RecordStore store = RecordStore.openRecordStore(name, false);
            String value = new DataInputStream(new ByteArrayInputStream(store.getRecord(1))).readUTF();
            store.closeRecordStore();
            return value;
        } catch (RecordStoreNotFoundException e) {
            return null;
        }
    }

    private final Canvas canvas;
    private final Image image;
    private final Graphics graphics;
    private final String timer;

    Emulator(Canvas canvas, int width, int height, String timer) {
        this.canvas = canvas;
        this.image = Image.createImage(width, height);
        this.graphics = image.getGraphics();
        this.timer = timer;
    }

    /** One turn of the game loop: the message timer, then a paint. */
    void frame() throws Exception {
        call(canvas, timer);
        canvas.getClass().getMethod("paint", Graphics.class).invoke(canvas, graphics);
    }

    void frames(int n) throws Exception {
        for (int i = 0; i < n; i++) {
            frame();
        }
    }

    /** Presses and releases a key, then runs the frame that reads it. */
    void press(int keyCode) throws Exception {
        canvas.getClass().getMethod("keyPressed", int.class).invoke(canvas, keyCode);
        canvas.getClass().getMethod("keyReleased", int.class).invoke(canvas, keyCode);
        frame();
    }

    /** Whether text drawn by the game's font at this place is on the screen already. */
    boolean shows(BitmapFont font, String text, int x, int y, int anchor) {
        int[] before = pixels();
        font.drawText(graphics, text, x, y, anchor);
        return Arrays.equals(before, pixels());
    }

    private int[] pixels() {
        int[] rgb = new int[image.getWidth() * image.getHeight()];
        image.getRGB(rgb, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        return rgb;
    }

    static Object get(Object target, String name) throws Exception {
        return field(target, name).get(target);
    }

    static void set(Object target, String name, Object value) throws Exception {
        field(target, name).set(target, value);
    }

    static Object call(Object target, String name) throws Exception {
        Method method = target.getClass().getDeclaredMethod(name);
        method.setAccessible(true);
        return method.invoke(target);
    }

    private static Field field(Object target, String name) throws Exception {
        for (Class type = target.getClass();; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                if (type.getSuperclass() == null) {
                    throw e;
                }
            }
        }
    }
}
