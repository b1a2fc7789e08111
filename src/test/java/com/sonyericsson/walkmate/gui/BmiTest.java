/*
 * Drives the BMI screen and its info alert from the chart screen that setUp leaves as current.
 * Entries are typed with key codes and confirmed with commands. Results are checked through the
 * shown texts and through the BMIINFO store, which a fresh BmiCanvas reads back. The info tests
 * page with the -2 and -1 key codes, and each test ends back on the chart or with the locale
 * reset.
 */
package com.sonyericsson.walkmate.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sonyericsson.walkmate.Emulator;
import com.sonyericsson.walkmate.Main;
import com.sonyericsson.walkmate.datastore.BmiDatastore;
import com.sonyericsson.walkmate.language.Translator;

import java.util.List;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

import org.junit.Before;
import org.junit.Test;

public class BmiTest extends Emulator {

    private GuiStyle chart;

    @Before
    public void setUp() throws Exception {
        startStill("A320");
        // The chart is kept so tests can check that Back and OK return to this same object.
        chart = (GuiStyle) current();
    }

    @Test
    public void bmiIsShownSavedAndRestored() throws Exception {
        command("BMI");
        waitFor("BMI screen", 2000, () -> current() instanceof BmiCanvas);
        // The -2 key code sits between the two entries, so 180 is stored as record 1 and 72 as
        // record 2; 72 / (1.80 × 1.80) = 22.22, shown as 22.2.
        keys(Canvas.KEY_NUM1, Canvas.KEY_NUM8, Canvas.KEY_NUM0, -2, Canvas.KEY_NUM7, Canvas.KEY_NUM2);
        command("OK");
        assertTrue(texts().contains("22.2"));
        BmiDatastore data = new BmiDatastore();
        assertEquals("180", data.getInfo(1, "BMIINFO"));
        assertEquals("72", data.getInfo(2, "BMIINFO"));

        BmiCanvas restored = new BmiCanvas(chart, Display.getDisplay(Main.midlet));
        Display.getDisplay(Main.midlet).setCurrent(restored);
        waitFor("new BMI screen", 2000, () -> current() == restored);
        assertTrue(texts().containsAll(java.util.Arrays.asList("180", "72", "22.2")));

        command("Back");
        waitFor("chart", 2000, () -> current() == chart);
    }

    @Test
    public void emptyWeightShowsAndSavesNothing() throws Exception {
        command("BMI");
        waitFor("BMI screen", 2000, () -> current() instanceof BmiCanvas);
        keys(Canvas.KEY_NUM1, Canvas.KEY_NUM8, Canvas.KEY_NUM0);
        command("OK");
        // Only a height was typed, so no result is shown and the store stays empty.
        assertFalse(texts().contains("Your BMI"));
        assertEquals(0, new BmiDatastore().getSize("BMIINFO"));
    }

    @Test
    public void infoTurnsToItsSecondPageAndBack() throws Exception {
        command("Info");
        waitFor("info", 2000, () -> current() instanceof BmiAlert);
        List<String> first = texts();
        keys(-2);
        List<String> second = texts();
        assertEquals(10, first.size());
        assertEquals("For most adults, a BMI below", second.get(1));
        keys(-1);
        assertEquals(first, texts());
        command("OK");
        waitFor("chart", 2000, () -> current() == chart);
    }

    @Test
    public void downKeepsAnInfoTextThatFitsOnOnePage() throws Exception {
        // language/xx.txt, among the test resources, holds a one-line info text.
        System.setProperty("microedition.locale", "xx");
        try {
            Translator.initLocalizationSupport();
            command("Info");
            waitFor("info", 2000, () -> current() instanceof BmiAlert);
            List<String> page = texts();
            keys(-2);
            assertEquals(page, texts());
        } finally {
            // Clearing the property and reloading puts the default texts back for later tests,
            // even when an assertion fails.
            System.clearProperty("microedition.locale");
            Translator.initLocalizationSupport();
        }
    }
}
