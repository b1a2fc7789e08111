/*
 * Passes on steps from a platform step-count sensor and derives a movement flag from an
 * acceleration sensor; both use the one dataReceived callback, which tells them apart by
 * connection. The step channel carries a running total, and each change from the last total seen
 * is notified as an increment. Each acceleration sample becomes a magnitude stored in a 25-slot
 * ring buffer; the change in the buffer's average is summed over each pass and drives a hysteresis
 * counter for movement. start() reports failure if either sensor can't be set up.
 */
package com.sonyericsson.walkmate.pedometer;

import com.sonyericsson.walkmate.mvc.AObservable;
import com.sonyericsson.walkmate.utils.MathUtils;

import javax.microedition.io.Connector;
import javax.microedition.sensor.Data;
import javax.microedition.sensor.DataListener;
import javax.microedition.sensor.SensorConnection;
import javax.microedition.sensor.SensorInfo;
import javax.microedition.sensor.SensorManager;

public class UtilityPedometer extends AObservable implements Pedometer, DataListener {
    private SensorConnection sensorSteps;
    private SensorConnection sensorMovement;

    private int oldAcceleration;
    private int accelerationDelta;
    private int accelerationSum;
    private int movementCounter;
    private int steps;

    private static final int ACC_DATA_SIZE = 25;
    private int[] accData = new int[ACC_DATA_SIZE];
    private int accDataPointer = 0;

    public UtilityPedometer() {
        // -1 marks that no average exists yet, so the first acceleration sample sets a baseline
        // without producing a delta.
        oldAcceleration = -1;
        // Starting at 0 rather than -1 makes the sensor's first total count entirely as new steps:
        // a first report of 120 notifies 120.
        steps = 0;
    }

    public boolean start() {
        try {
            SensorInfo[] s = SensorManager.findSensors("step_count", "user");
            // Opens the candidates in turn and stops at the first non-null connection; if none are
            // found, sensorSteps stays null on a first start, the call below throws and start
            // returns false.
            for (int i = 0; i != s.length; i++) {
                SensorInfo sensorInfo = s[i];
                sensorSteps = (SensorConnection)Connector.open(sensorInfo.getUrl());
                if (sensorSteps != null) {
                    break;
                }
            }

            // Buffer size 1 makes each callback carry one value per channel.
            sensorSteps.setDataListener(this, 1);
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }

        try {
            SensorInfo[] s = SensorManager.findSensors("acceleration", "user");
            for (int i = 0; i != s.length; i++) {
                SensorInfo sensorInfo = s[i];
                sensorMovement = (SensorConnection)Connector.open(sensorInfo.getUrl());
                if (sensorMovement != null) {
                    break;
                }
            }

            sensorMovement.setDataListener(this, 1);
        } catch (Exception ex) {
            ex.printStackTrace();
            // The step sensor opened above is closed again.
            stop();
            return false;
        }

        return true;
    }

    public void reset() {
        // -1 makes the next running total the new baseline, so no step is passed on twice.
        steps = -1;
    }

    public void stop() {
        try {
            if (sensorSteps != null) {
                // state 4: connection already closed
                if (sensorSteps.getState() != 4) {
                    sensorSteps.removeDataListener();
                    sensorSteps.close();
                }
            }
            if (sensorMovement != null && sensorMovement.getState() != 4) {
                sensorMovement.removeDataListener();
                sensorMovement.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void dataReceived(SensorConnection sensorConnection, Data[] data, boolean isValid) {
        if (sensorConnection == sensorSteps) {
            // After reset, a report of 500 sets the baseline and notifies nothing; a later 503
            // notifies 3 and moves steps to 503.
            if (steps == -1) {
                steps = data[0].getIntValues()[0];
            }
            int newSteps = data[0].getIntValues()[0] - steps;
            if (newSteps != 0) {
                notifySteps(newSteps);

                steps += newSteps;
            }
        }
        else if (sensorConnection == sensorMovement) {
            // Channels are read by position as x, y and z; the magnitude of 3, 4 and 0 is 5 before
            // rounding.
            final int xSquared = data[0].getIntValues()[0] * data[0].getIntValues()[0];
            final int ySquared = data[1].getIntValues()[0] * data[1].getIntValues()[0];
            final int zSquared = data[2].getIntValues()[0] * data[2].getIntValues()[0];
            accData[accDataPointer] = MathUtils.roundSpecial(Math.sqrt(xSquared + ySquared + zSquared));
            // The pointer wraps within 0 to 24; slots start at zero, so averages are pulled down
            // until 25 samples have arrived.
            accDataPointer = (accDataPointer + 1) % ACC_DATA_SIZE;
            double avgAcc = 0;
            for (int i = 0; i != accData.length; i++) {
                avgAcc += Math.abs(accData[i]);
            }
            avgAcc /= accData.length;
            if (oldAcceleration != -1) {
                accelerationDelta = MathUtils.roundSpecial(Math.abs(avgAcc - oldAcceleration));
            }
            oldAcceleration = MathUtils.roundSpecial(avgAcc);

            // The sum is cleared each time the pointer wraps to 0, so it only measures change
            // within the current pass of 25 samples.
            accelerationSum += accelerationDelta;

            if (accDataPointer == 0) {
                accelerationSum = 0;
            }

            // From 0, six busy samples report movement; the counter is capped at 20, and quiet
            // samples count down until reaching 5 reports stillness, which takes 15 quiet samples
            // from the cap; it never goes below 0.
            if (accelerationSum > 44) {
                movementCounter++;
                if (movementCounter == 6) {
                    notifyMovement(true);
                }
                else if (movementCounter == 21) {
                    movementCounter = 20;
                }
            }
            else {
                movementCounter--;
                if (movementCounter == 5) {
                    notifyMovement(false);
                }
                else if (movementCounter == -1) {
                    movementCounter = 0;
                }
            }
        }
    }

    // power saving is not supported by this implementation
    public final void allowPowerSaving(final boolean allowPowerSaving) {
    }


    private final void notifySteps(final int steps) {
        this.setChanged();
        this.notifyObservers(steps);
    }

    private final synchronized void notifyMovement(final boolean movement) {
        this.setChanged();
        this.notifyObservers(movement);
    }
}
