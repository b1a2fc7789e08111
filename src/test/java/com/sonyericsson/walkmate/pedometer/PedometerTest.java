/*
 * Tests step counting and sensor power handling against the stub sensor, which replays recorded
 * samples that replay sets up before the app starts. Expected counts come from running the same
 * samples through ST_PedometerAlgorithm directly. The chart's stepsToday and manIsMoving fields
 * are then polled until they match. Other tests feed step totals to UtilityPedometer, or hide the
 * chart and follow the open, closed and reopened states of the pedometer's sensor connection,
 * where state 4 means closed.
 */
package com.sonyericsson.walkmate.pedometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.sonyericsson.walkmate.Emulator;
import com.sonyericsson.walkmate.Main;
import com.sonyericsson.walkmate.mvc.IObservable;
import com.sonyericsson.walkmate.mvc.IObserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.sensor.SensorConnection;

import org.junit.Test;

public class PedometerTest extends Emulator {

    /** Steps that the algorithm counts in the samples, as ST_Pedometer feeds them. */
    private static int algorithmSteps(List<int[]> samples) {
        ST_PedometerAlgorithm algorithm = new ST_PedometerAlgorithm();
        algorithm.sensitivity = ST_PedometerAlgorithm.MSENSIT;
        algorithm.Init();
        for (int[] s : samples) {
            // Each sample is scaled down by 46 and fed with one CalAcc and one PedoAlgo call, so
            // the count can be compared with what the app adds for the same replay.
            algorithm.CalAcc(s[0] / 46, s[1] / 46, s[2] / 46);
            algorithm.PedoAlgo();
        }
        return algorithm.GetSteps();
    }

    /** Still samples first, so that no step is counted before Main observes the pedometer. */
    private static List<int[]> afterPause(List<int[]> samples) {
        List<int[]> all = walk(0, 1000, 0);
        all.addAll(samples);
        return all;
    }

    @Test
    public void walkRaisesStepsTodayAndMovesTheMan() throws Exception {
        List<int[]> samples = afterPause(walk(1000, 100, 300));
        int counted = algorithmSteps(samples);
        // Guards the test itself: without enough counted steps the later wait would prove little.
        assertTrue(counted > 30);
        replay("acceleration", samples);
        start("C121");
        Displayable chart = current();
        // Read before the replayed steps arrive, so the expected total is this value plus the
        // counted steps.
        int before = intField(chart, "stepsToday");

        waitFor("movement", 5000, () -> field(chart, "manIsMoving").equals(true));
        waitFor("steps", 5000, () -> field(chart, "stepsToday").equals(before + counted));
        waitFor("standing still", 5000, () -> field(chart, "manIsMoving").equals(false));
    }

    @Test
    public void weakSamplesCountNoStep() throws Exception {
        List<int[]> samples = afterPause(walk(1000, 0, 50));
        assertEquals(0, algorithmSteps(samples));
        replay("acceleration", samples);
        start("C121");
        int before = intField(current(), "stepsToday");
        Thread.sleep(3000);
        assertEquals(before, intField(current(), "stepsToday"));
        assertEquals(false, field(current(), "manIsMoving"));
    }

    @Test
    public void utilityPedometerPassesOnIncreasesAndMovement() throws Exception {
        startStill("C121");
        // Totals 0, 0, 3, 3, 5, a long run of 5 and then 7 should pass on only the increases 3 (0
        // to 3), 2 (3 to 5) and 2 (5 to 7); repeated totals pass nothing on.
        List<int[]> totals = new ArrayList<int[]>(Arrays.asList(new int[] {0}, new int[] {0}, new int[] {3},
                new int[] {3}, new int[] {5}));
        for (int i = 0; i != 3000; i++) {
            totals.add(new int[] {5});
        }
        totals.add(new int[] {7});
        replay("step_count", totals);
        replay("acceleration", walk(500, 300, 300));
        final List<Integer> steps = new ArrayList<Integer>();
        final List<Boolean> movement = new ArrayList<Boolean>();
        UtilityPedometer pedometer = new UtilityPedometer();
        pedometer.addObserver(new IObserver() {
            public void update(IObservable observable, Object object) {
            }

            public void update(IObservable observable, int value) {
                steps.add(value);
            }

            public void update(IObservable observable, String value) {
            }

            public void update(IObservable observable, boolean value) {
                movement.add(value);
            }
        });
        assertTrue(pedometer.start());
        waitFor("steps and movement", 5000, () -> steps.size() == 2 && movement.size() == 2);
        assertEquals(Arrays.asList(true, false), movement);
        pedometer.reset();
        waitFor("steps after reset", 5000, () -> steps.size() == 3);
        pedometer.stop();
        assertEquals(Arrays.asList(3, 2, 2), steps);
        // Stopping must also close the movement sensor.
        assertEquals(4, ((SensorConnection) field(pedometer, "sensorMovement")).getState());
    }

    @Test
    public void hiddenChartSavesPowerUntilShownAgain() throws Exception {
        replay("acceleration", afterPause(walk(500, 5000, 300)));
        Main main = start("C121");
        Displayable chart = current();
        Object pedometer = field(main, "pedometer");
        // Hiding the chart starts power saving, which closes the sensor and later opens a new
        // connection; on reopening, the stub replay goes on from the next sample.
        Display.getDisplay(main).setCurrent(new Form("other"));

        waitFor("sensor closed", 10000, () -> state(pedometer) == 4);
        Object closed = field(pedometer, "sensor");
        waitFor("sensor reopened", 8000, () -> field(pedometer, "sensor") != closed);
        waitFor("sensor closed again", 2000, () -> state(pedometer) == 4);
        Thread.sleep(100);
        Display.getDisplay(main).setCurrent(chart);
        // Showing the chart again must wake the sensor, and the check after the pause shows that
        // it stays awake.
        waitFor("sensor woken", 2000, () -> state(pedometer) != 4);
        Thread.sleep(200);
        assertNotEquals(4, state(pedometer));
    }

    @Test
    public void stopDuringPowerSavingLeavesTheSensorClosed() throws Exception {
        replay("acceleration", afterPause(walk(500, 5000, 300)));
        Main main = start("C121");
        Object pedometer = field(main, "pedometer");
        Display.getDisplay(main).setCurrent(new Form("other"));
        waitFor("power saving", 10000, () -> field(pedometer, "powerSavingThread") != null);
        Thread wait = (Thread) field(pedometer, "powerSavingThread");
        Object closed = field(pedometer, "sensor");
        stop();
        // Interrupting cuts the power-saving wait short; the assertions then show that the stopped
        // pedometer did not reopen its sensor.
        wait.interrupt();
        wait.join(2000);
        assertEquals(closed, field(pedometer, "sensor"));
        assertEquals(4, state(pedometer));
    }

    private static int state(Object pedometer) throws Exception {
        return ((SensorConnection) field(pedometer, "sensor")).getState();
    }
}
