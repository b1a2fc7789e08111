/*
 * Turns raw three-axis acceleration samples into step and movement notifications for observers.
 * start() creates and initialises an ST_PedometerAlgorithm and opens the acceleration sensor with
 * this object as data listener. Each dataReceived call scales the axis values, feeds them through
 * CalAcc and then PedoAlgo, and notifies observers with a step increment or a boolean movement
 * flag. While power saving is allowed and the algorithm reports its MEMS state as down, the
 * connection is closed and a background thread reopens the same url after five seconds. stop() and
 * allowPowerSaving(false) cut that pause short by clearing or interrupting the thread.
 */
package com.sonyericsson.walkmate.pedometer;

import com.sonyericsson.walkmate.mvc.AObservable;

import javax.microedition.io.Connector;
import javax.microedition.sensor.Data;
import javax.microedition.sensor.DataListener;
import javax.microedition.sensor.SensorConnection;
import javax.microedition.sensor.SensorInfo;
import javax.microedition.sensor.SensorManager;

/**
 * Pedometer based on ST_PedometerAlgorithm.
 */
public class ST_Pedometer extends AObservable implements Pedometer, DataListener, Runnable {
    static final String CHANNEL_AXIS_X = "axis_x";
    static final String CHANNEL_AXIS_Y = "axis_y";
    static final String CHANNEL_AXIS_Z = "axis_z";

    /**
     * Divisor applied to each raw axis value before it reaches the algorithm; integer division
     * truncates toward zero, so a raw 100 becomes 2 and a raw -50 becomes -1.
     */
    static final int SENSITIVITY = 46;

    private ST_PedometerAlgorithm pedometer;
    private SensorConnection sensor;
    private int[] channels = new int[3];
    private int steps;
    /**
     * Step total already passed to observers, so each sample reports only the difference from the
     * algorithm's current total.
     */
    private int oldSteps;

    private String url;

    public int getSteps() {
        return steps;
    }

    public boolean start() {
        // A fresh instance discards all state from an earlier run; sensitivity must be set before
        // Init because Init reads it to pick the walking threshold (3.0 for medium).
        pedometer = new ST_PedometerAlgorithm();
        pedometer.sensitivity = ST_PedometerAlgorithm.MSENSIT;
        pedometer.Init();

        oldSteps = 0;

        try {
            SensorInfo[] si = SensorManager.findSensors("acceleration","user");
            for (int i = 0; i != si.length; i++) {
                SensorInfo s = si[i];
                // Keeps the URL of the last sensor found. An empty list leaves url unchanged.
                url = s.getUrl();
            }
            sensor = (SensorConnection)Connector.open(url);
            // Buffer size 1 makes each callback carry one value per channel, which is why
            // dataReceived reads only index 0 of each value array.
            sensor.setDataListener(this, 1, 0, true, false, true);
        }
        catch (Exception ex) {
            // Any failure in lookup, opening or listener registration makes start return false.
            ex.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Must follow start(), which creates the algorithm; sensitivity is kept, and steps keeps its
     * old value until the next sample arrives.
     */
    public void reset() {
        pedometer.Init();
        oldSteps = 0;
    }

    public void stop() {
        // A power-saving thread still waiting then leaves the sensor closed; dataReceived starts
        // its own thread after this.
        powerSavingThread = null;
        try {
            if (sensor != null) {
                // state 4: connection already closed
                if (sensor.getState() != 4) {
                    sensor.removeDataListener();
                    sensor.close();
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void dataReceived(SensorConnection sensor, Data[] data, boolean isDataLost) {
        // Previous magnitudes are saved before being overwritten so the deltas compare consecutive
        // callbacks; a channel absent from a callback keeps its earlier value.
        movementOldX = movementX;
        movementOldY = movementY;
        movementOldZ = movementZ;
        for (int i = 0; i != data.length; i++) {
            if (data[i].getChannelInfo().getName().compareTo(CHANNEL_AXIS_X) == 0) {
                channels[0] = data[i].getIntValues()[0] / SENSITIVITY;
                movementX = Math.abs(data[i].getIntValues()[0]);
            }
            else if (data[i].getChannelInfo().getName().compareTo(CHANNEL_AXIS_Y) == 0) {
                channels[1] = data[i].getIntValues()[0] / SENSITIVITY;
                movementY = Math.abs(data[i].getIntValues()[0]);
            }
            else if (data[i].getChannelInfo().getName().compareTo(CHANNEL_AXIS_Z) == 0) {
                channels[2] = data[i].getIntValues()[0] / SENSITIVITY;
                movementZ = Math.abs(data[i].getIntValues()[0]);
            }
        }

        movementDeltaX = Math.abs(movementX - movementOldX);
        movementDeltaY = Math.abs(movementY - movementOldY);
        movementDeltaZ = Math.abs(movementZ - movementOldZ);

        // CalAcc must run first: it updates the filtered acceleration and power state that
        // PedoAlgo consumes.
        pedometer.CalAcc(channels[0], channels[1], channels[2]);
        pedometer.PedoAlgo();
        steps = pedometer.GetSteps();
        // The algorithm credits 8 steps at once when walking is first validated, so the total can
        // jump from 10 to 18 and observers get 8.
        if (oldSteps != steps) {
            notifySteps(steps - oldSteps);
            oldSteps = steps;
        }

        // movement
        if (movementDeltaX + movementDeltaY + movementDeltaZ > 60) {
            movementCounter++;
            if (movementCounter == 5) {
                notifyMovement(true);
            }
            else if (movementCounter == 21) {
                movementCounter = 20;
            }
        }
        else {
            movementCounter--;
            if (movementCounter == 4) {
                notifyMovement(false);
            }
            else if (movementCounter == -1) {
                movementCounter = 0;
            }
        }

        // close the sensor while the algorithm reports the MEMS as down and
        // reopen it later, see ST_PedometerAlgorithm for the mems power states
        if (allowPowerSaving && pedometer.memsPowerState == ST_PedometerAlgorithm.MEMS_IS_DOWN) {
            // stop() clears powerSavingThread before the new thread is assigned, so only this
            // thread passes the check in run. After the reopen the algorithm takes two samples
            // and, if none of the three axes changed by 2 or more, reports down again, repeating
            // the cycle.
            stop();
            powerSavingThread = new Thread(this);
            powerSavingThread.start();
        }
    }

    /** volatile because stop() clears it on the caller's thread while run() reads it. */
    private volatile Thread powerSavingThread;

    public void run() {
        try {
            // An interrupt from allowPowerSaving(false) only ends the sleep early; the reopen
            // still happens if this thread is still current.
            Thread.sleep(5000);
        } catch (InterruptedException ignored) {
        }
        // stop() was called meanwhile.
        if (powerSavingThread != Thread.currentThread()) {
            return;
        }
        try {
            sensor = (SensorConnection) Connector.open(url);
            sensor.setDataListener(this, 1, 0, true, false, true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // step notify
    private final void notifySteps(final int steps) {
        this.setChanged();
        this.notifyObservers(steps);
    }

    // movement
    private int movementX = 0;
    private int movementY = 0;
    private int movementZ = 0;
    private int movementOldX = 0;
    private int movementOldY = 0;
    private int movementOldZ = 0;
    private int movementDeltaX = 0;
    private int movementDeltaY = 0;
    private int movementDeltaZ = 0;

    private int movementCounter = 0;
    private final synchronized void notifyMovement(final boolean movement) {
        this.setChanged();
        this.notifyObservers(movement);
    }

    private volatile boolean allowPowerSaving = true;
    /**
     * Clearing the flag stops future closes; interrupting a sleeping thread reopens the sensor at
     * once instead of after the full five seconds.
     */
    public final void allowPowerSaving(final boolean allowPowerSaving) {
        this.allowPowerSaving = allowPowerSaving;
        if (!allowPowerSaving) {
            if (powerSavingThread != null && powerSavingThread.isAlive()) {
                powerSavingThread.interrupt();
            }
        }
    }
}
