package com.sonyericsson.walkmate;

import java.io.File;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import org.junit.After;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/**
 * Runs Main in MicroEmulator, headless, as the phone's MIDlet runner would, and drives it; ends it
 * after each test of a subclass.
 */
public class Emulator {

    static {
        System.setProperty("sensor.period", "1");
    }

    /** Starts Main on a device of the model, with empty RMS, after ending the one started before. */
    public static Main start(String model) throws Exception {
        stop();
        Headless.main(new String[] {"--device", "devices/" + model + ".xml", "--appclassloader", "system",
                Main.class.getName()});
        return started();
    }

    /** Ends Main and starts it again on the same device and RMS. */
    public static Main restart() throws Exception {
        stop();
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        return started();
    }

    private static Main started() throws Exception {
        if (MIDletBridge.getMIDletContext(Main.midlet) != null) {
            waitFor("chart", 5000, () -> current() != null);
        }
        return (Main) Main.midlet;
    }

    /** Starts Main with an accelerometer that lies still. */
    public static Main startStill(String model) throws Exception {
        replay("acceleration", walk(0, 10, 0));
        return start(model);
    }

    @After
    public void stopMidlet() throws Exception {
        stop();
    }

    /** Ends the running Main as the runner does on exit. */
    public static void stop() throws Exception {
        if (Main.midlet != null && MIDletBridge.getMIDletContext(Main.midlet) != null) {
            MIDletBridge.getMIDletAccess(Main.midlet).destroyApp(true);
            Main.midlet = null;
        }
    }

    /** Samples of a walk at two steps a second, 50 a second, then of lying still. */
    public static List<int[]> walk(int walking, int still, double amplitude) {
        List<int[]> samples = new ArrayList<int[]>();
        for (int i = 0; i != walking + still; i++) {
            double t = i < walking ? i / 50.0 : 0;
            samples.add(new int[] {(int) (60 + amplitude * 0.4 * Math.sin(2 * Math.PI * t)),
                    (int) (-120 + amplitude * 0.3 * Math.cos(4 * Math.PI * t)),
                    (int) (980 + amplitude * Math.sin(4 * Math.PI * t))});
        }
        return samples;
    }

    /** Writes samples to a new file and points the sensor of the quantity at it. */
    public static void replay(String quantity, List<int[]> samples) throws Exception {
        File file = File.createTempFile(quantity, ".txt");
        file.deleteOnExit();
        try (PrintWriter out = new PrintWriter(file)) {
            for (int[] sample : samples) {
                StringBuilder line = new StringBuilder();
                for (int value : sample) {
                    line.append(line.length() == 0 ? "" : ",").append(value);
                }
                out.println(line);
            }
        }
        System.setProperty("sensor." + quantity, file.getPath());
    }

    public static DisplayAccess displayAccess() {
        return MIDletBridge.getMIDletAccess(Main.midlet).getDisplayAccess();
    }

    public static Displayable current() {
        return Display.getDisplay(Main.midlet).getCurrent();
    }

    /** Invokes the command with the label on the current screen, as its soft key does. */
    public static void command(String label) throws InterruptedException {
        for (Object ui : displayAccess().getCurrentUI().getCommandsUI()) {
            Command command = ((CommandUI) ui).getCommand();
            if (command.getLabel().equals(label)) {
                displayAccess().commandAction(command, current());
                settle();
                return;
            }
        }
        throw new AssertionError("no command " + label + " on " + current());
    }

    public static void keys(int... codes) throws InterruptedException {
        for (int code : codes) {
            displayAccess().keyPressed(code);
        }
        settle();
    }

    /** Waits until the events queued so far have been handled. */
    public static void settle() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        Display.getDisplay(Main.midlet).callSerially(done::countDown);
        done.await(2, TimeUnit.SECONDS);
    }

    /** Paints the current screen, on the event thread as the runner does, and returns its texts. */
    public static List<String> texts() throws InterruptedException {
        final List<String> texts = new ArrayList<String>();
        final Graphics g = new Graphics() {
            private Font font = Font.getDefaultFont();

            public void setFont(Font font) {
                this.font = font;
            }

            public Font getFont() {
                return font;
            }

            public void drawString(String text, int x, int y, int anchor) {
                texts.add(text);
            }
        };
        Display.getDisplay(Main.midlet).callSerially(() -> displayAccess().paint(g));
        settle();
        return texts;
    }

    public interface Condition {
        boolean holds() throws Exception;
    }

    public static void waitFor(String what, long millis, Condition condition) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(5);
        }
    }

    /** Reads a field of the object or of one of its superclasses. */
    public static Object field(Object object, String name) throws Exception {
        for (Class<?> type = object.getClass(); ; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(object);
            } catch (NoSuchFieldException e) {
                if (type.getSuperclass() == null) {
                    throw e;
                }
            }
        }
    }

    public static int intField(Object object, String name) throws Exception {
        return (Integer) field(object, name);
    }
}
