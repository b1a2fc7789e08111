package com.sonyericsson.walkmate.pedometer;

import com.sonyericsson.walkmate.mvc.IObservable;

/**
 * Pedometer interface definition.
 */
public interface Pedometer extends IObservable {

    /**
     * Starts pedometer.
     */
    boolean start();

    /**
     * Stops pedometer.
     */
    void stop();

    /**
     * Allows/disallows power saving while the pedometer is inactive
     * @param allowPowerSaving whether power saving is allowed
     */
    void allowPowerSaving(boolean allowPowerSaving);

} // Pedometer
