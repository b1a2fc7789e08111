/*
 * Checks Datastore against a running Main. Steps counted from replayed accelerometer samples must
 * be stored when the chart is hidden and when Main ends, and shown again after a restart. The week
 * array must place the six earlier days at their weekday indexes and drop older days. Each test
 * first starts Main on C121 with a still sensor.
 */
package com.sonyericsson.walkmate.datastore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.sonyericsson.walkmate.Emulator;
import com.sonyericsson.walkmate.Main;

import java.time.LocalDate;
import java.util.List;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import org.junit.Before;
import org.junit.Test;

public class DatastoreTest extends Emulator {

    @Before
    public void setUp() throws Exception {
        startStill("C121");
    }

    /**
     * Converts a java.time date into the year, month and day that Datastore keys on; daysBack 0 is
     * today.
     */
    private static void setSteps(int steps, int daysBack) throws Exception {
        LocalDate date = LocalDate.now().minusDays(daysBack);
        Datastore.setSteps(steps, date.getYear(), date.getMonthValue(), date.getDayOfMonth());
    }

    @Test
    public void stepsSavedOnHideAndExitShowAtTheNextStart() throws Exception {
        // The samples are: still, a walk and a long pause during which the chart is hidden, then a
        // second walk whose steps must add to the first.
        List<int[]> samples = walk(0, 300, 0);
        samples.addAll(walk(500, 1500, 300));
        samples.addAll(walk(500, 100, 300));
        replay("acceleration", samples);
        Main main = start("C121");
        Displayable chart = current();
        waitFor("a walk", 5000, () -> steps(chart) > 0);
        waitFor("its end", 5000, () -> field(chart, "manIsMoving").equals(false));
        // Showing another screen hides the chart, which must then store today's total.
        Display.getDisplay(main).setCurrent(new Form("other"));
        int hidden = steps(chart);
        waitFor("steps saved", 2000, () -> Datastore.getStepsForToday() == hidden);

        Display.getDisplay(main).setCurrent(chart);
        waitFor("more steps", 5000, () -> steps(chart) > hidden);
        // After stop destroys Main, the stored total must equal the chart's final count.
        stop();
        int total = steps(chart);
        assertEquals(total, Datastore.getStepsForToday());

        // A still sensor for the restart keeps the count from changing before it is compared.
        replay("acceleration", walk(0, 10, 0));
        restart();
        assertEquals(total, steps(current()));
    }

    @Test
    public void weekHoldsTheSixDaysBeforeTodayByWeekday() throws Exception {
        // getValue runs from 1 for Monday to 7 for Sunday, so minus 1 gives Datastore's index 0 to
        // 6.
        int today = (LocalDate.now().getDayOfWeek().getValue() - 1);
        setSteps(500, 0);
        setSteps(3000, 1);
        setSteps(2000, 2);
        // A stored 0 must not count as a day with steps.
        setSteps(0, 3);
        setSteps(3000, 4);
        // Days 7 and 8 back fall outside the week and must not appear, although 7 back shares
        // today's weekday.
        setSteps(9999, 7);
        setSteps(8888, 8);
        int[] expected = new int[7];
        expected[today] = 500;
        // If today is Wednesday (2), 1 day back lands at 1, 2 back at 0 and 4 back at (2+3)%7=5.
        expected[(today + 6) % 7] = 3000;
        expected[(today + 5) % 7] = 2000;
        expected[(today + 3) % 7] = 3000;
        assertArrayEquals(expected, Datastore.getStepsForLastWeek());
        assertEquals(500, Datastore.getStepsForToday());
        // The three days are 1, 2 and 4 back; today's 500 is left out of the count.
        assertEquals(3, Datastore.getDaysWithStepsLastWeek());

        restart();
        // 8000 steps on 3 days: 2666.67 rounds to 2667.
        assertEquals(2667, intField(current(), "dailyAverage"));
    }

    /**
     * Reads the chart's stepsToday field by reflection.
     */
    private static int steps(Displayable chart) throws Exception {
        return intField(chart, "stepsToday");
    }
}
