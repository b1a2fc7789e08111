/*
 * Starts Main on each device model through Emulator and checks three things: which chart screen
 * comes up, that Main ends when no accelerometer is configured, and which chart FactoryGui picks
 * for a given platform value. The MIDlet of each test is destroyed by the inherited @After.
 */
package com.sonyericsson.walkmate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sonyericsson.walkmate.gui.FactoryGui;
import com.sonyericsson.walkmate.gui.GUI;
import com.sonyericsson.walkmate.gui.Gui121;
import com.sonyericsson.walkmate.gui.Gui15;
import com.sonyericsson.walkmate.gui.GuiStyle;

import javax.microedition.lcdui.Display;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class MainTest extends Emulator {

    @Test
    public void eachModelStartsWithItsChart() throws Exception {
        // A still accelerometer lets every start find a sensor, so each model reaches its chart.
        replay("acceleration", walk(0, 10, 0));
        String[] models = {"A320", "B170", "C121"};
        Class<?>[] charts = {GuiStyle.class, Gui15.class, Gui121.class};
        for (int i = 0; i != models.length; i++) {
            start(models[i]);
            waitFor("chart", 5000, () -> current() instanceof GUI);
            assertEquals(charts[i], current().getClass());
        }
    }

    @Test
    public void withoutAccelerometerMainEnds() throws Exception {
        // With the property cleared, no sensor file is configured, and Main must end without
        // building its gui.
        System.clearProperty("sensor.acceleration");
        Main main = start("C121");
        assertNull(field(main, "gui"));
        assertNull(MIDletBridge.getMIDletContext(main));
    }

    @Test
    public void platformWithoutAModelGivesTheDefaultChart() throws Exception {
        Main main = startStill("C121");
        try {
            // Both this platform value and an unset property give Gui121.
            System.setProperty("microedition.platform", "xnynA320");
            assertEquals(Gui121.class, FactoryGui.getInstance(main, Display.getDisplay(main)).getClass());
            System.clearProperty("microedition.platform");
            assertEquals(Gui121.class, FactoryGui.getInstance(main, Display.getDisplay(main)).getClass());
        } finally {
            // The platform value is restored in finally, so later tests start from it even if an
            // assertion fails.
            System.setProperty("microedition.platform", "xnynC121/1");
        }
    }
}
