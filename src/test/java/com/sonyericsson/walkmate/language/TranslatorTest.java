/*
 * Checks that the chart shows translated texts and that a changed locale property is picked up.
 * Translator.localeHasChanged turns true once the property is set and false again after the chart
 * is shown anew.
 */
package com.sonyericsson.walkmate.language;

import static org.junit.Assert.assertTrue;

import com.sonyericsson.walkmate.Emulator;
import com.sonyericsson.walkmate.Main;

import java.util.Arrays;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class TranslatorTest extends Emulator {

    @Before
    public void setUp() throws Exception {
        startStill("C121");
    }

    @After
    public void tearDown() {
        // Cleared so that the changed locale cannot leak into the next test.
        System.clearProperty("microedition.locale");
    }

    @Test
    public void chartShowsTheTexts() throws Exception {
        assertTrue(texts().containsAll(Arrays.asList("Mo", "Su", "Steps today", "Health goal")));
    }

    @Test
    public void changedLocaleReloadsTextsWhenTheChartIsShown() throws Exception {
        System.setProperty("microedition.locale", "sv-SE");
        assertTrue(Translator.localeHasChanged());
        Displayable chart = current();
        // Showing another screen and then the chart again is what triggers the reload.
        Display.getDisplay(Main.midlet).setCurrent(new Form("other"));
        Display.getDisplay(Main.midlet).setCurrent(chart);
        waitFor("texts reloaded", 2000, () -> !Translator.localeHasChanged());
    }
}
